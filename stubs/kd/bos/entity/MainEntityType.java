// Stand-in for the host platform: an entity's metadata, with no app.
package kd.bos.entity;

public class MainEntityType {
    public String getAppId() {
        return null;
    }
}
