package adapter;

/**
 * One chosen file in a file list: its path, whether it is ticked, and a line shown under its name.
 */
public class FileItem {
    private String path;
    private boolean checked;
    private String description;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
