// Stand-in for the host platform: a list of data rows, also an entry (sub-table) of a row.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
