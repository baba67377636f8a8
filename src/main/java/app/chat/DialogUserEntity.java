/*
 * Holds one dialog–user link as a pair of string ids.
 */
package app.chat;

public class DialogUserEntity {

    public String dialogId;

    public String userId;

    public DialogUserEntity(String dialogId, String userId) {
        this.dialogId = dialogId;
        this.userId = userId;
    }
}
