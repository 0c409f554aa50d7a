/*
 * Maps a callback action name to its handler: action_auth, compared ignoring case, yields a fresh
 * AuthActionHandler, and any other action, including null, yields null.
 */
package auth.callback;

public class ActionHandlerFactory {
    /**
     * 根据action获取对应的handler
     * @param action 回调的action
     * @return 对应的handler，不支持的action返回null
     */
    public static ActionHandler getHandler(String action) {
        if ("action_auth".equalsIgnoreCase(action)) {
            return new AuthActionHandler();
        }
        return null;
    }
}
