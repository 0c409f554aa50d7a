/*
 * Image reference made of a URL, a width and a height, used by the native ad types; unset sizes
 * read as 0 and an unset URL as null.
 */
package ad.sdk;

public class ImageInfo {


    public ImageInfo() {
        super();
    }

    // 图片地址
    public String url;

    // 图片宽度
    public int width;

    // 图片高度
    public int height;


    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
