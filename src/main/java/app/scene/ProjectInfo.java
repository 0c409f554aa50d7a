package app.scene;

/**
 * An online watch-face or font project as the "data" extra of PreviewActivity hands it over (JSON):
 * its texts, and the URL and MD5 of its review zip, resource file and font zip.
 */
public class ProjectInfo {
    private String projectId;
    private String model;
    private String type;
    private String name;
    private String author;
    private String device;
    private String resVersion;
    private String firmwareVersion;
    private String content;
    private String reviewUrl;
    private String reviewMd5;
    private String resUrl;
    private String resMd5;
    private String fontUrl;
    private String fontMd5;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReviewUrl() {
        return reviewUrl;
    }

    public void setReviewUrl(String reviewUrl) {
        this.reviewUrl = reviewUrl;
    }

    public String getReviewMd5() {
        return reviewMd5;
    }

    public void setReviewMd5(String reviewMd5) {
        this.reviewMd5 = reviewMd5;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResMd5() {
        return resMd5;
    }

    public void setResMd5(String resMd5) {
        this.resMd5 = resMd5;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public String getFontMd5() {
        return fontMd5;
    }

    public void setFontMd5(String fontMd5) {
        this.fontMd5 = fontMd5;
    }
}
