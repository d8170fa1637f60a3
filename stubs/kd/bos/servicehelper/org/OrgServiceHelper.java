// Stand-in for the host platform: org functions, none of which map to a business property here.
package kd.bos.servicehelper.org;

public class OrgServiceHelper {
    public static String getOrgBizPro(String orgFunc) {
        return null;
    }
}
