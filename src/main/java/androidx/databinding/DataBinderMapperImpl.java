package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: it joins the app's layout-to-binding map
 * (welbemex.tordelor.DataBinderMapperImpl, which brings in the base adapters mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new welbemex.tordelor.DataBinderMapperImpl());
  }
}
