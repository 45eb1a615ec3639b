package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by name: the app's own mapper, which adds its libraries'.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Package-private, so it is created from within androidx.databinding.
   */
  DataBinderMapperImpl() {
    addMapper(new com.garlenor.threeclicks.DataBinderMapperImpl());
  }
}
