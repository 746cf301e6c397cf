package result;

import java.util.List;

/**
 * The material check's outcome: the indexes of the materials it picked or refused, and whether the
 * message has too few usable materials.
 */
public class MaterialIndexResult extends ActionCheckResult {

    public List<Integer> indexes;
    public boolean fewerMaterials;

    public List<Integer> getFailedIndexes() {
        return indexes;
    }

    public boolean isMaterialNotEnough() {
        return fewerMaterials;
    }
}
