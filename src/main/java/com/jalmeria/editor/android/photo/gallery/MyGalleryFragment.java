/*
 * Shows the photos of the camera directory in a four-column grid, grouped by date, with an empty
 * layout when none are found. initViews builds the list with an adapter over the initially empty
 * groups and starts the load. A background task queries and groups the photos into the shared
 * fields, and onPostExecute hands the groups to the adapter and updates the empty layout. A
 * refresh event runs the same load again.
 */
package com.jalmeria.editor.android.photo.gallery;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmeria.editor.android.GalleryActivity;
import com.jalmeria.editor.android.R;
import com.jalmeria.editor.android.photo.bean.AllBean;
import com.jalmeria.editor.android.utils.AllUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that shows photos in a grid layout.
 */
public class MyGalleryFragment extends AllUtils.GalleryAdapters.BaseGalleryFragment {

    private RecyclerView recyclerView;
    private GalleryActivity.GalleryPagerAdapter.AlbumSectionAdapter adapter;
    private ArrayList<AllBean.GalleryPhotoBean> photos;
    private ArrayList<AllBean.PhotoGroup> groups;

    private LinearLayout emptyLayout;

    /**
     * Both lists start empty so the adapter made in initViews gets a non-null list before any load
     * finishes.
     */
    public MyGalleryFragment() {
        photos = new ArrayList<>();
        groups = new ArrayList<>();
    }

    @Override
    public void initViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.mygallery_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getGalleryActivity(), 4));
        emptyLayout = (LinearLayout) view.findViewById(R.id.no_photos_layout);
        adapter = new GalleryActivity.GalleryPagerAdapter.AlbumSectionAdapter(groups, getGalleryActivity());
        recyclerView.setAdapter(adapter);
        // Loading starts once the gallery activity is set and the views exist: the query needs
        // the activity, and its callback fills the adapter and the empty view.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_gallery_fragment_layout;
    }
    private void initData() {
        loadGroups();
    }

    private void loadGroups() {
        new AllUtils.AsyncTask<Void, Void, ArrayList<AllBean.PhotoGroup>>() {
            @Override
            protected ArrayList<AllBean.PhotoGroup> doInBackground(Void...voids) {
                // Runs off the main thread and replaces both fields; the field groups and the
                // value passed to onPostExecute are the same list.
                photos = AllUtils.MediaStoreUtils.queryPhotosInDir(getGalleryActivity(), AllUtils.StoragePaths.cameraDirectory);
                groups = AllUtils.DateGroupUtils.groupByDate(getGalleryActivity(), photos);
                return groups;
            }

            @Override
            protected void onPostExecute(ArrayList<AllBean.PhotoGroup> groups) {
                super.onPostExecute(groups);
                // emptyLayout is set in initViews together with the adapter, so it exists here.
                if (adapter != null) {
                    adapter.setSections(MyGalleryFragment.this.groups);
                    updateEmptyView();
                }
            }
        }.execute();
    }

    private void updateEmptyView() {
        // Shown only when the photo list is non-null and empty; a null list hides it.
        if (photos != null && photos.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread; the reload is skipped while no gallery activity is attached, since
     * the query uses it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDataEvent(AllUtils.EmptyGroup.EmptyItem event) {
        if (getGalleryActivity() != null) {
            loadGroups();
        }
    }
}
