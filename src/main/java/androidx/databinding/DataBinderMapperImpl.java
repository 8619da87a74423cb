package androidx.databinding;

/**
 * DataBindingUtil's static initialiser instantiates this class by name; the data binding compiler
 * normally generates it in the app. It merges the app's mapper and, through its
 * collectDependencies, the base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new ro.dornevik.main.AppDataBinderMapper());
    }
}
