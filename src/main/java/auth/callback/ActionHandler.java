package auth.callback;

import android.content.Intent;
import android.os.Bundle;

public interface ActionHandler {

    /**
     * 处理回调结果
     * @param intent 回调的intent
     * @param uriData uri中解析出的参数
     */
    void handle(Intent intent, Bundle uriData);
}
