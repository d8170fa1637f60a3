// Stand-in for the host platform: entity metadata, which the stand-in does not hold.
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType();
    }
}
