/*
 * Reads and writes files inside another app's Android/data folder by one of two routes, chosen by
 * the activity's useShizu flag. Without the flag, paths become content URIs by walking a
 * DocumentFile tree rooted at Android/data/<package>. With it, a StorageTarget keeps only the
 * relative path, and data moves through the Shizuku shell using cp and a staging file in this
 * app's external files folder. A StorageTarget with a uri takes the content-resolver route,
 * otherwise the shell route. All state is static, so init must be called with an activity before
 * any other method.
 */
package com.evdalio.ble.activity;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import storage.StorageTarget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ble.support.BytesFileWriter;

import rikka.shizuku.ShizukuRemoteProcess;

import shell.ShizukuShell;

public class StorageFileHelper {
    public static BaseActivity activity;
    public static String dataRoot,filesPath;
    public static void init(BaseActivity activity){
        StorageFileHelper.activity=activity;
        StorageFileHelper.filesPath=activity.getExternalFilesDir(null).getAbsolutePath();
        // Removes this app's own "tech.dratera.watchface/files" tail. For example
        // "/storage/emulated/0/Android/data/tech.dratera.watchface/files" becomes
        // "/storage/emulated/0/Android/data/", so appending "<package>/<relPath>" reaches the
        // other app's file.
        StorageFileHelper.dataRoot=filesPath.replace("tech.dratera.watchface/files","");
    }
    public static byte[] readFileBytes(String packageName,String relPath)throws Exception{
        StorageTarget target=new StorageTarget();
        target.path = packageName+File.separator+relPath;
        // On the shell route uri stays null, which makes readTargetBytes copy through the staging
        // file.
        if (!activity.useShizu) {
            target.uri=  findDocumentUri(activity,packageName,relPath);
            return readTargetBytes(target);
        }else{
            return readTargetBytes(target);
        }
    }
    /**
     * Resolves the parent folders of relPath under the package tree and returns the file's URI,
     * creating an empty document when the file is absent. A missing parent throws "NOT FOUND"
     * rather than being created. The shell route returns a path-only target without checking
     * anything.
     */
    public static StorageTarget getOrCreateDocument(String packageName,String relPath)throws Exception{
        StorageTarget target=new StorageTarget();
        target.path = packageName+File.separator+relPath;
        if (activity.useShizu) {
            return target;
        }

        DocumentFile rootDocument = DocumentFile.fromTreeUri(activity,Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F" + packageName));
        if (rootDocument==null){
            throw new Exception("NOT FOUND");
        }
        // Splitting "/a/b/c.txt" gives ["", "a", "b", "c.txt"]: the empty first segment is
        // skipped, a and b are walked, and c.txt becomes the file name.
        String[] paths = relPath.split("/");
        String fileName=paths[paths.length - 1];
        for (int i = 0; i < paths.length - 1; i++) {//got file parent dir
            if (isEmpty(paths[i])) {
                continue;
            }
            rootDocument = rootDocument.findFile(paths[i]);
            if (rootDocument==null){
                throw new Exception("NOT FOUND");
            }
        }
        if (rootDocument.findFile(fileName) != null) {//got file document
            target.uri=rootDocument.findFile(fileName).getUri();
        } else {
            // Created with an empty MIME type, then looked up again by name to obtain its URI.
            rootDocument.createFile("", fileName);
            target.uri=rootDocument.findFile(fileName).getUri();
        }
        return target;
    }
    /**
     * Like getOrCreateDocument, but it walks every segment including the last and only finds. It
     * resolves folders as well as files and never creates anything.
     */
    public static StorageTarget getDocumentTarget(String packageName,String relPath)throws Exception{
        StorageTarget target=new StorageTarget();
        target.path = packageName+File.separator+relPath;
        if (activity.useShizu) {
            return target;
        }

        DocumentFile rootDocument = DocumentFile.fromTreeUri(activity,Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F" + packageName));
        if (rootDocument==null){
            throw new Exception("NOT FOUND");
        }
        String[] paths = relPath.split("/");
        for (int i = 0; i < paths.length; i++) {
            if (isEmpty(paths[i])) {
                continue;
            }
            rootDocument = rootDocument.findFile(paths[i]);
            if (rootDocument==null){
                throw new Exception("NOT FOUND");
            }
        }
        target.uri=rootDocument.getUri();
        return target;
    }
    /**
     * Copies the folder "from" under this app's external files into dataRoot + "to" through the
     * shell, with both paths given a trailing slash.
     */
    public static void copyToSharedData(String from,String to){
        if (!activity.getExternalFilesDir(null).exists()){
            activity.getExternalFilesDir(null).mkdirs();
        }
        String sharedPath=activity.getExternalFilesDir(null)+File.separator+from;
        String shizuPath=filesPath.replace("tech.dratera.watchface/files","")+ to;
        runShellCommand(new String[]{
                "cp","-rf",sharedPath+"/",shizuPath+"/"
        },filesPath);
    }
    /**
     * Empties and recreates the "datatmp" folder on each call, copies dataRoot + from into it
     * through the shell, and returns the path of "to" inside it. The next call deletes the files
     * behind any earlier result.
     */
    public static String copyToDataTmp(String from,String to){
        if (!activity.getExternalFilesDir(null).exists()){
            activity.getExternalFilesDir(null).mkdirs();
        }
        String sharedPath=activity.getExternalFilesDir(null)+File.separator+"datatmp";
        BytesFileWriter.deleteDir(sharedPath);
        if (!new File(sharedPath).exists()){
            new File(sharedPath).mkdirs();
        }
        String shizuPath=filesPath.replace("tech.dratera.watchface/files","")+ from;
        runShellCommand(new String[]{
                "cp","-rf",shizuPath+"/",sharedPath+"/"
        },filesPath);
        return sharedPath+"/"+to;
    }

    public static boolean isEmpty(String val){
        return val==null||"".equals(val);
    }
    public static void writeTarget(byte[] data,StorageTarget target)throws IOException {
        if (target.uri!=null){
            // Mode "rwt" truncates the document first, so writing fewer bytes than before leaves
            // no old bytes at the end.
            OutputStream oos=activity.getContentResolver().openOutputStream(target.uri, "rwt");
            oos.write(data);
            oos.close();
        }else{
            // Shell route: the bytes go to the "shizutmp" staging file, which this app can write,
            // then cp places them at dataRoot + path.
            String src=activity.getExternalFilesDir(null)+ File.separator+"shizutmp";
            String dst=dataRoot+target.path;
            BytesFileWriter.writeBytes(data,src);
            runShellCommand(new String[]{
                    "cp",src,dst
            },filesPath);
        }
    }
    /**
     * Same folder walk as getDocumentTarget, returning only the URI. Empty segments from leading
     * or doubled slashes are skipped, and a missing segment throws "NOT FOUND".
     */
    public static Uri findDocumentUri(Context context,String name,String relPath)throws Exception{
        DocumentFile rootDocument = DocumentFile.fromTreeUri(context, Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F" + name));
        if (rootDocument==null){
            throw new Exception("NOT FOUND");
        }
        String[] paths = relPath.split("/");
        for (int i = 0; i < paths.length; i++) {
            if (isEmpty(paths[i])) {
                continue;
            }
            rootDocument = rootDocument.findFile(paths[i]);
            if (rootDocument==null){
                throw new Exception("NOT FOUND");
            }
        }
        return rootDocument.getUri();
    }
    public static byte[] readUriBytes(Uri uri)throws IOException {
        InputStream bis = activity.getContentResolver().openInputStream(uri);
        byte[] result = BytesFileWriter.read(bis);
        bis.close();
        return result;
    }
    public static byte[] readTargetBytes(StorageTarget target)throws IOException{
        if (target.uri!=null){
            return readUriBytes(target.uri);
        }else{
            // Reuses the same "shizutmp" staging file as writeTarget, so calls must not overlap. It
            // is removed first, so a failed copy reads as null, not as an earlier file.
            String dst=activity.getExternalFilesDir(null)+ File.separator+"shizutmp";
            String src=dataRoot+target.path;
            new File(dst).delete();
            runShellCommand(new String[]{
                    "cp",src,dst
            },filesPath);
            return BytesFileWriter.readBytes(dst);
        }
    }
    /**
     * Runs cmd through Shizuku in dir with an empty environment and gathers stdout while the
     * process is alive. It polls available() and decodes each chunk with the platform default
     * charset. An IOException stops reading and returns the text gathered so far.
     */
    public static String runShellCommand(String[] cmd,String dir){
        ShizukuRemoteProcess process = ShizukuShell.execute(cmd, new String[]{}, dir);
        String result="";
        try{
            while (process.alive()){
                int size=process.getInputStream().available();
                if (size==0)
                    continue;
                byte[] buffer=new byte[size];
                process.getInputStream().read(buffer);
                result+=new String(buffer);
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        return result;
    }
}
