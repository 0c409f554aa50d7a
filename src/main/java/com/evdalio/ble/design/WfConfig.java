package com.evdalio.ble.design;

/**
 * One entry of the designer config fetched from baseUrl + "config/json/wf_make_mi7|mi8": the
 * "engine" (the web designer's zip) or a face template of "wfs". url/name: the zip and the name it
 * is cached under in engine_tmp; viewurl/viewname: the previews zip; pgurl/pgname: the package
 * template zip that a face is made from. useWangPan "1" makes the Band 8 designer get the engine
 * through the page at wangPanUrl, whose size is wangPanLength bytes.
 */
public class WfConfig {
    private String url;
    private String name;
    private String viewurl;
    private String viewname;
    private String pgurl;
    private String pgname;
    private String useWangPan;
    private int wangPanLength;
    private String wangPanUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getViewurl() {
        return viewurl;
    }

    public void setViewurl(String viewurl) {
        this.viewurl = viewurl;
    }

    public String getViewname() {
        return viewname;
    }

    public void setViewname(String viewname) {
        this.viewname = viewname;
    }

    public String getPgurl() {
        return pgurl;
    }

    public void setPgurl(String pgurl) {
        this.pgurl = pgurl;
    }

    public String getPgname() {
        return pgname;
    }

    public void setPgname(String pgname) {
        this.pgname = pgname;
    }

    public String getUseWangPan() {
        return useWangPan;
    }

    public void setUseWangPan(String useWangPan) {
        this.useWangPan = useWangPan;
    }

    public int getWangPanLength() {
        return wangPanLength;
    }

    public void setWangPanLength(int wangPanLength) {
        this.wangPanLength = wangPanLength;
    }

    public String getWangPanUrl() {
        return wangPanUrl;
    }

    public void setWangPanUrl(String wangPanUrl) {
        this.wangPanUrl = wangPanUrl;
    }
}
