/*
 * Shows the device's albums in a three-column grid and, once one is chosen, that album's photos
 * grouped by date in a four-column grid, switching between the two lists by visibility. initViews
 * builds both lists and then starts the album query; choosing an album stores its path and runs
 * the photo query. Both queries run in background tasks that write the albums, photos and groups
 * fields, and their onPostExecute steps pass the results to the adapters and the empty view on the
 * main thread. A refresh event reloads albums, and back press or hiding the tab returns from
 * photos to albums.
 */
package com.jalmeria.editor.android.photo.gallery;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmeria.editor.android.GalleryActivity;
import com.jalmeria.editor.android.MyApplication;
import com.jalmeria.editor.android.R;
import com.jalmeria.editor.android.photo.bean.AllBean;
import com.jalmeria.editor.android.utils.AllUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gallery fragment - displays photos organized by albums.
 */
public class AllGalleryFragment extends AllUtils.GalleryAdapters.BaseGalleryFragment {

  private RecyclerView albumRecyclerView;
  private GalleryActivity.GalleryPagerAdapter.PhotoGridAdapter albumAdapter;
  /**
   * Starts empty so the album adapter has a list when it is created; loadAlbums later replaces the
   * field with the query result.
   */
  private ArrayList<AllBean.AlbumInfo> albums = new ArrayList<>();
  private GridLayoutManager albumLayoutManager;

  private View emptyView;

  private RecyclerView photoRecyclerView;
  private GalleryActivity.GalleryPagerAdapter.AlbumSectionAdapter photoAdapter;
  private GridLayoutManager photoLayoutManager;
  /**
   * Null until the first album is chosen; written by the background step of loadPhotos.
   */
  private ArrayList<AllBean.PhotoGroup> groups;
  private ArrayList<AllBean.GalleryPhotoBean> photos;

  private String albumPath;

  public AllGalleryFragment() {
  }

  @Override
  public void initViews(View view) {

    albumRecyclerView = (RecyclerView) view.findViewById(R.id.all_gallery_rv);
    AllUtils.AppsAddItemSpaceDec itemDecoration = new AllUtils.AppsAddItemSpaceDec(MyApplication.getApplication());
    albumRecyclerView.addItemDecoration(itemDecoration);
    albumLayoutManager = new GridLayoutManager(getGalleryActivity(), 3);
    albumRecyclerView.setLayoutManager(albumLayoutManager);
    albumAdapter = new GalleryActivity.GalleryPagerAdapter.PhotoGridAdapter(getGalleryActivity(), albums);
    albumRecyclerView.setAdapter(albumAdapter);
    // Choosing an album shows the photo list at once and then queries that album's path in the
    // background.
    albumAdapter.setListener(new OnAlbumSelectedListener() {
      @Override
      public void onAlbumSelected(AllBean.AlbumInfo album) {
        photoRecyclerView.setVisibility(View.VISIBLE);
        albumRecyclerView.setVisibility(View.GONE);
        if (groups != null) {
          groups.clear();
        }
        albumPath = album.path;
        loadPhotos();
      }
    });
    photoRecyclerView = (RecyclerView) view.findViewById(R.id.gallery_rv);
    emptyView = view.findViewById(R.id.rl_no_photos);
    photoLayoutManager = new GridLayoutManager(getGalleryActivity(), 4);
    photoRecyclerView.setLayoutManager(photoLayoutManager);
    // Album loading starts once the gallery activity is set and the views exist: the query needs
    // the activity, and its callback fills the adapter and the empty view.
    initData();

  }

  private void loadPhotos() {
    new AllUtils.AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        // Runs off the main thread; onPostExecute reads these fields after this step returns.
        photos = AllUtils.MediaStoreUtils.queryPhotosInBucket(getGalleryActivity(), albumPath);
        groups = AllUtils.DateGroupUtils.groupByDate(getGalleryActivity(), photos);
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The photo adapter is created on the first album choice and reused afterwards, receiving
        // each new set of groups.
        if (photoAdapter == null) {
          photoAdapter = new GalleryActivity.GalleryPagerAdapter.AlbumSectionAdapter(groups, getGalleryActivity());
          photoRecyclerView.setAdapter(photoAdapter);
        } else {
          photoAdapter.setSections(groups);
        }
      }
    }.execute();
  }

  private void initData() {
    loadAlbums();
  }

  /**
   * Runs on the main thread and reloads albums only while a gallery activity is attached, since
   * the query uses it.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void refreshDataEvent(AllUtils.EmptyGroup event) {
    if (getGalleryActivity() != null) {
      loadAlbums();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.all_gallery_fragment_layout;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // when the tab is hidden, go back from the photos of an album to the album list
    if (!isVisibleToUser && albumRecyclerView != null && photoRecyclerView != null) {
      photoRecyclerView.setVisibility(View.GONE);
      albumRecyclerView.setVisibility(View.VISIBLE);
    }
  }

  private void loadAlbums() {
    // Skipped while the fragment is not added.
    if (isAdded()) {
      albumRecyclerView.setVisibility(View.VISIBLE);
      photoRecyclerView.setVisibility(View.GONE);
    }
    // The query runs whether or not the fragment is added; only the list switch above is skipped.
    new AllUtils.AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        albums = AllUtils.MediaStoreUtils.queryAlbums(getGalleryActivity());
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (albumAdapter != null) {
          albumAdapter.setPhotos(albums);
        }
        updateEmptyView();
      }
    }.execute();
  }

  private void updateEmptyView() {
    if (emptyView != null) {
      // The empty view shows only for a non-null, empty album list; a null list hides it.
      if (albums != null && albums.size() <= 0) {
        emptyView.setVisibility(View.VISIBLE);
      } else {
        emptyView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Returns true when it used the back press to go from photos back to albums, false when the
   * album list is already showing.
   */
  public boolean handleBackPress() {
    if (photoRecyclerView != null) {
      if (photoRecyclerView.getVisibility() == View.VISIBLE) {
        photoRecyclerView.setVisibility(View.GONE);
        albumRecyclerView.setVisibility(View.VISIBLE);
        return true;
      }
    }
    return false;
  }

  public interface OnAlbumSelectedListener {

    void onAlbumSelected(AllBean.AlbumInfo album);

  }
}
