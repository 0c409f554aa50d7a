/*
 * Model of a release descriptor built from a JSON object via JsonModel, exposing a version, a list
 * of release strings and a list of UnitTest items under their JsonField keys. The getters return
 * the stored lists directly.
 */
package release.config;

import com.dalrilor.fusion.JsonField;

import java.util.List;

import json.JsonModel;

import org.json.JSONObject;

import unittest.UnitTest;

public class ReleaseConfig extends JsonModel
{

    @JsonField(key = "version")
    private String version;
    @JsonField(key = "release")
    private List< String > release;
    @JsonField(key = "unitTest")
    private List< UnitTest > unitTest;

    public ReleaseConfig(JSONObject json)
    {
        super(json);
    }

    public List< String > getRelease()
    {
        return this.release;
    }

    public List< UnitTest > getUnitTest()
    {
        return this.unitTest;
    }

    public String getVersion()
    {
        return this.version;
    }
}
