package adapter;

/**
 * One chosen file in a maker screen's list: its path, whether it is ticked, and a status line.
 */
public class BookItem {
    private String path;
    private boolean checked;
    private String status = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
