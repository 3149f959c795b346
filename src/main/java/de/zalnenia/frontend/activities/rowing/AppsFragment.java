/*
 * Hosts an AppsFragmentView inside a lazily inflated bottom fragment. Once the view stub is
 * inflated, it builds the view and gets an AppsVersionLiveModel scoped to the activity. It then
 * hands the model and the view lifecycle owner to the view, which registers the data observers.
 * Teardown runs through onDestroyView or destroyView; both release the custom view, and
 * destroyView first detaches the observers when a view still exists.
 */
package de.zalnenia.frontend.activities.rowing;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import de.zalnenia.model.AppsVersionLiveModel;

import timber.log.Timber;

public class AppsFragment extends LazyBottomFragment {

    private AppsFragmentView appsFragmentViewMine;
    private AppsVersionLiveModel viewModel;

    @Override
    protected void onCreateViewAfterViewStubInflated(View view, Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException when the fragment is not attached; the
        // catch logs it and skips setup, but the super call below still runs.
        try{
            appsFragmentViewMine = new AppsFragmentView(requireActivity());
            // The new custom view is stored in the inherited view field, so code using that field
            // sees it instead of the stub's inflated view.
            this.view = appsFragmentViewMine;
            FragmentActivity mContext = requireActivity();

            // With the activity as owner, ViewModelProvider returns the same model instance to
            // every fragment of that activity and keeps it across fragment view recreation.
            viewModel = new ViewModelProvider(requireActivity()).get(AppsVersionLiveModel.class);

            appsFragmentViewMine.fetchAppsVersion(viewModel, getViewLifecycleOwner(), mContext);
        }catch(IllegalStateException e){
            Timber.e(e,"Error inflating views of apps fragment");
        }


        super.onCreateViewAfterViewStubInflated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Nulling the reference after teardown lets onDestroyView and destroyView both run without
        // releasing the view twice.
        if(appsFragmentViewMine !=null){
            appsFragmentViewMine.destroyView();
            appsFragmentViewMine =null;
        }
        super.onDestroyView();
    }

    public void destroyView(){
        // getViewLifecycleOwner throws when no view exists, so observers are detached only while
        // getView is non-null.
        if (viewModel != null && getView()!=null) {
            try{
                if(viewModel.getCachedData()!=null) {
                    viewModel.getCachedData().removeObservers(getViewLifecycleOwner());
                }
                if(viewModel.getLiveUpdate()!=null){
                viewModel.getLiveUpdate().removeObservers(getViewLifecycleOwner());
            }}catch(IllegalStateException e){
                Timber.e(e,"Could not remove observers from AppsFragment");
            }
        }
        if(appsFragmentViewMine !=null){
            appsFragmentViewMine.destroyView();
            appsFragmentViewMine =null;
        }
    }

}
