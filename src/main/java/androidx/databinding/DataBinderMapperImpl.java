/*
 * Nothing but the constructor runs here: it adds the app module's mapper once, when the merged
 * mapper is created.
 */
package androidx.databinding;

/**
 * The merged mapper that DataBindingUtil loads by this name. It hands every lookup to the
 * project's own mapper, which in turn falls back to the base adapters mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new de.melledor.cop.zx1companion.DataBinderMapperImpl());
    }
}
