package com.dalrilor.fusion;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库记录基类，通过 DbColumn 注解在字段与 Cursor / ContentValues 之间转换。
 */
public abstract class DbEntity implements DbRecord {
    // 从 id 列读取的行 ID
    public long rowId;
    // 缓存的数据库列名
    public String[] columnNames;

    /**
     * 从游标中读取当前行中的字段值，并映射为对象属性。
     *
     * @param cursor 要解析的数据库游标。
     */
    @Override
    public void readCursor(android.database.Cursor cursor){
        // A null cursor leaves every field unchanged.
        if (cursor == null) return;

        {
            // The id column is optional. When getColumnIndex returns -1, rowId keeps its current
            // value.
            int idIndex = cursor.getColumnIndex("id");
            if (idIndex != -1) {
                setRowId(cursor.getLong(idIndex));
            }
        }
        // 获取当前类声明的所有字段
        java.lang.reflect.Field[] fields = this.getClass().getDeclaredFields();

        // 遍历字段，读取带有 DbColumn 注解的字段值
        for (java.lang.reflect.Field f : fields) {
            // 判定字段是否被 DbColumn 注解标注
            if(f.isAnnotationPresent(DbColumn.class)){
                // Only fields declared directly on the runtime class are scanned, so annotated
                // fields inherited from a parent class are not filled.
                f.setAccessible(true);
                DbColumn ft = f.getAnnotation(DbColumn.class);

                if (ft != null) {
                    int columnIndex = cursor.getColumnIndex(ft.column());

                    if (columnIndex != -1) {
                        try {
                            // Every column is read as a String. Non-encoded fields must therefore
                            // be String-typed, because an IllegalArgumentException from a type
                            // mismatch is not caught here.
                            String raw = cursor.getString(columnIndex);
                            if (ft.encode()) {
                                // This reverses the encoding buildValueMap applies to the same
                                // encode=true fields.
                                f.set(this, Base64Codec.decode(raw));
                            } else {
                                f.set(this, raw);
                            }
                        } catch (IllegalAccessException e) {
                            // 记录反射访问异常
                            ErrorLogger.log(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * 将当前对象的字段内容转换为 ContentValues 形式。
     *
     * @return 包含字段名与值的 ContentValues 对象，若无可用字段则返回 null。
     */
    @Override
    public android.content.ContentValues toContentValues() {

        // 生成字段名与值对应的映射表
        final java.util.Map<String, String> map = buildValueMap();

        // 判断 map 是否为空，空则直接返回 null
        if (map == null || map.isEmpty()) return null;

        // 构建 ContentValues 保存字段映射
        android.content.ContentValues values = new android.content.ContentValues();

        // 遍历映射项，将字段名和字段值添加到 ContentValues 中
        for (java.util.Map.Entry<String, String> entry : map.entrySet()) {
            // Callers must handle a null return, which happens when no annotated field holds a
            // value. An empty ContentValues is never returned.
            String key = entry.getKey();
            String value = entry.getValue();

            // 仅当值非 null 时才添加
            if (value != null) {
                values.put(key, value);
            }
        }

        // 返回 ContentValues
        return values;
    }

    /**
     * 返回当前对象对应的数据库字段列表。
     * 若未初始化则动态生成字段列名数组。
     *
     * @return 字段名构成的数组。
     */
    @Override
    public String[] getColumns() {
        // 检查列名数组是否为空或长度为 0，如果是，没有值，则构建一次并缓存。
        if (this.columnNames == null || this.columnNames.length == 0) {
            // The array is cached per instance. When buildColumnNames returns null because there
            // are no annotated fields, it is rebuilt on every call.
            this.columnNames = buildColumnNames();
        }

        return this.columnNames;
    }

    /**
     * 构建字段名数组。
     * 若没有可用字段，则返回 null。
     *
     * @return 包含所有字段名的数组，或 null。
     */
    public final String[] buildColumnNames() {
        // 获取当前类中的所有字段
        java.lang.reflect.Field[] fields = getClass().getDeclaredFields();

        // 如果类中没有字段，直接返回 null
        if (fields.length <= 0) return null;

        // 创建一个列表，用于存储符合条件的字段名
        List<String> list = new ArrayList<>();

        // 遍历所有字段，筛选出带有 DbColumn 注解的字段
        for (java.lang.reflect.Field f : fields) {
            // Column order follows getDeclaredFields, which Java does not guarantee to be stable
            // or sorted.
            if(f.isAnnotationPresent(DbColumn.class)){
                f.setAccessible(true);
                DbColumn ft = f.getAnnotation(DbColumn.class);

                if (ft != null) {
                    list.add(ft.column());
                }
            }
        }

        // 如果列表为空，返回 null，表示无有效字段名
        if (list.isEmpty()) return null;

        // 将 List 转换为 String[] 并返回
        return list.toArray(new String[0]);
    }

    /**
     * 构建字段名与值的映射关系。
     *
     * @return 包含字段名称及对应值的 Map。
     */
    public java.util.Map<String, String> buildValueMap() {
        // 初始化结果映射表，最终用于保存字段名与字段值的对应关系
        final java.util.Map<String, String> map = new java.util.HashMap<>();

        // 获取当前类的字段
        final java.util.List<java.lang.reflect.Field> fields =
                com.dalrilor.fusion.FieldScanner.getFields(this.getClass());

        // 如果字段列表为空，直接返回空 Map
        if(fields.isEmpty()) return map;

        // 遍历所有字段，提取字段名与字段值
        for (java.lang.reflect.Field f : fields) {
            // 获取字段上的 DbColumn 注解
            DbColumn ft = f.getAnnotation(DbColumn.class);
            // If two fields name the same column, the later one in scan order overwrites the
            // earlier one in the map.
            if (ft != null) {
                f.setAccessible(true);

                // 获取注解中定义的数据库列名
                String column = ft.column();
                try {
                    // 获取字段值，若为 null 则跳过
                    Object value = f.get(this);
                    // Null fields are left out entirely. When these values are used in an update,
                    // the matching columns stay untouched rather than being cleared.
                    if (value == null) continue;

                    // 如果该字段标注为编码字段，则对值进行编码处理
                    if (ft.encode()) {
                        map.put(column, Base64Codec.encode(value.toString()));
                    } else {
                        // 普通字段直接转换为字符串并存入 Map
                        map.put(column, value.toString());
                    }
                } catch (IllegalAccessException e) {
                    // 反射访问字段失败时记录错误日志
                    ErrorLogger.log(e);
                }
            }
        }

        // 返回构建好的字段名-字段值映射表
        return map;
    }

    /**
     * 获取当前记录在数据库中的行 ID。
     *
     * @return 行 ID。
     */
    public long getRowId() {
        return rowId;
    }

    /**
     * 设置当前记录在数据库中的行 ID。
     *
     * @param rowId 设置行 ID。
     */
    public void setRowId(long rowId) {
        // readCursor sets this from the id column when that column is present.
        this.rowId = rowId;
    }
}
