/*
 * Hosts two album tabs, a my-album page and an all-album page, in a ViewPager linked to a
 * TabLayout, and keeps in the static mType which editing screen a tapped photo opens. onCreate
 * binds the views, reads the type from the launching intent, then builds the pager, reusing any
 * fragments the fragment manager already holds before creating new ones. Of the nested adapters,
 * AlbumSectionAdapter lists photos grouped by section and opens the slim, sexy or taller screen by
 * mType, while PhotoGridAdapter lists albums and reports a tapped album to its listener.
 */
package com.jalmeria.editor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmeria.editor.android.photo.bean.AllBean;
import com.jalmeria.editor.android.photo.gallery.AllGalleryFragment;
import com.jalmeria.editor.android.photo.gallery.MyGalleryFragment;
import com.jalmeria.editor.android.utils.AdManager;
import com.jalmeria.editor.android.utils.AllUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {

  private AllGalleryFragment allAlbumFragment;
  private MyGalleryFragment myAlbumFragment;
  /**
   * Static so the nested adapter's click handler can read it without an activity reference; it
   * holds the value set by the most recently created GalleryActivity.
   */
  public static int mType;
  public final static int TYPE_TO_SLIM = 1;
  public final static int TYPE_TO_SEXY = 2;
  public final static int TYPE_TO_TALLER = 3;

  private void setupViewPager() {
    // After the activity is recreated the fragment manager may already hold both pages; picking
    // them up here keeps a second copy from being created.
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    for (Fragment fragment : fragments) {
      if (fragment != null) {
        if (fragment instanceof MyGalleryFragment) {
          myAlbumFragment = (MyGalleryFragment) fragment;
        } else if (fragment instanceof AllGalleryFragment) {
          allAlbumFragment = (AllGalleryFragment) fragment;
        }
      }
    }

    // titles and this.fragments are filled in the same order, so tab 0 is my album and tab 1 is
    // all albums.
    titles = new ArrayList<>();
    titles.add(MyApplication.getApplication().getText(R.string.my_album).toString());
    if (myAlbumFragment == null) {
      myAlbumFragment = new MyGalleryFragment();
    }
    // A reused fragment has the current activity set on it again, as does a new one.
    myAlbumFragment.setGalleryActivity(this);
    this.fragments.add(myAlbumFragment);

    titles.add(MyApplication.getApplication().getText(R.string.all_album).toString());
    if (allAlbumFragment == null) {
      allAlbumFragment = new AllGalleryFragment();
    }
    allAlbumFragment.setGalleryActivity(this);
    this.fragments.add(allAlbumFragment);

    // The tabs take their labels from getPageTitle, so setupWithViewPager must follow setAdapter.
    pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), this.fragments, titles);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
  }


  private TabLayout tabLayout;
  private ViewPager viewPager;
  private GalleryPagerAdapter pagerAdapter;
  private List<String> titles;
  /**
   * Indexed by pager position; getItem and destroyItem read it directly.
   */
  private List<AllUtils.GalleryAdapters.BaseGalleryFragment> fragments = new ArrayList<>();

  private void bindViews() {
    tabLayout = findViewById(R.id.tab_gall);
    viewPager = findViewById(R.id.vp_gall);
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);
    bindViews();
    // Defaults to TYPE_TO_SLIM when the extra is absent.
    mType = getIntent().getIntExtra("extra_type", TYPE_TO_SLIM);
    // setupViewPager uses the tab and pager views from bindViews, so it must run after that call.
    setupViewPager();
    AdManager.Ads.getInstance().showInterstitial(this);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // On the first tab, back goes straight to default handling; on the second,
      // allAlbumFragment.handleBackPress gets the first chance and consumes the key when it
      // returns true.
      if (viewPager.getCurrentItem() == 0) {
        return super.onKeyUp(keyCode, event);
      } else {
        if (allAlbumFragment != null) {
          if (allAlbumFragment.handleBackPress()) return true;
          return super.onKeyUp(keyCode, event);
        }
      }
    }
    return super.onKeyUp(keyCode, event);
  }

  public static void startGalleryActivity(Activity activity, int type) {
    Intent intent = new Intent(activity, GalleryActivity.class);
    intent.putExtra("extra_type", type);
    activity.startActivity(intent);
  }

  /**
   * Pages come from the supplied list instead of being created on demand, and a page leaving the
   * pager is hidden rather than destroyed, so both fragments stay attached.
   */
  public static class GalleryPagerAdapter extends FragmentPagerAdapter {
    private List<AllUtils.GalleryAdapters.BaseGalleryFragment> fragments;
    private FragmentManager fragmentManager;
    private List<String> titles;

    public GalleryPagerAdapter(FragmentManager fm, List<AllUtils.GalleryAdapters.BaseGalleryFragment> fragments, List<String> titles) {
      super(fm);
      this.fragments = fragments;
      this.titles = titles;
      this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }

    @Override
    public int getCount() {
      // A null list yields zero pages.
      return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      // The fragment from the superclass is shown again, undoing a hide from an earlier
      // destroyItem; commitAllowingStateLoss lets this run even after the state was saved.
      fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
      return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      Fragment fragment = fragments.get(position);
      fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    public static class AlbumSectionAdapter extends AllUtils.GalleryAdapters.SectionedAdapter {
      private ArrayList<AllBean.PhotoGroup> sections;
      private GalleryActivity galleryActivity;

      public AlbumSectionAdapter(ArrayList<AllBean.PhotoGroup> sections, Context context) {
        // The context must be a GalleryActivity; any other context makes this cast throw
        // ClassCastException.
        this.galleryActivity = (GalleryActivity) context;
        this.sections = sections;
      }

      public void setSections(ArrayList<AllBean.PhotoGroup> sections) {
        this.sections = sections;
        notifyDataSetChanged();
      }

      @Override
      public int getSectionCount() {
        return sections == null ? 0 : sections.size();
      }

      @Override
      public int getItemCountInSection(int section) {
        // A null section counts as having no photos.
        return sections.get(section) == null ? 0 : sections.get(section).getPhotos().size();
      }

      @Override
      public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bum_list_header_item, parent, false);
        return new AllUtils.GalleryViewHolder.GroupViewHolder(view);
      }

      @Override
      public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bum_list_content_item, parent, false);
        ImageView imageView = view.findViewById(R.id.iv_gall);
        // Four thumbnails fit across the screen; for example a width of 1080 gives squares of 270
        // pixels per side.
        int squareSize = Math.round(AllUtils.ScreenSize.screenWidth / 4f);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(squareSize, squareSize));
        return new AllUtils.GalleryViewHolder.PhotoViewHolder(view);
      }

      @Override
      public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int section) {
        // A null section leaves the header holder unbound.
        if (sections.get(section) == null) {
          return;
        }
        ((AllUtils.GalleryViewHolder.GroupViewHolder) viewHolder).bind(galleryActivity, section, sections.get(section));
      }

      @Override
      public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int section, final int position) {
        // position counts within the section, not across the whole list.
        final AllBean.GalleryPhotoBean photoBean = sections.get(section).getPhotos().get(position);
        if (photoBean == null) {
          return;
        }
        AllUtils.GalleryViewHolder.PhotoViewHolder photoViewHolder = (AllUtils.GalleryViewHolder.PhotoViewHolder) viewHolder;
        photoViewHolder.bind(galleryActivity, photoBean);
        photoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Any type other than TYPE_TO_SLIM or TYPE_TO_SEXY, including TYPE_TO_TALLER, opens
            // the taller screen.
            if (GalleryActivity.mType == TYPE_TO_SLIM) {
              SlimActivity.startSlimActivity(galleryActivity, photoBean);
            } else if (GalleryActivity.mType == TYPE_TO_SEXY) {
              SexyActivity.startSexyActivity(galleryActivity, photoBean);
            } else {
              TallerActivity.startTallerActivity(galleryActivity, photoBean);
            }
          }
        });
      }
    }

    public static class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
      private Context context;
      /**
       * Optional; taps are ignored while it is unset.
       */
      private AllGalleryFragment.OnAlbumSelectedListener listener;

      public void setListener(AllGalleryFragment.OnAlbumSelectedListener listener) {
        this.listener = listener;
      }

      private ArrayList<AllBean.AlbumInfo> photos;

      public PhotoGridAdapter(Context context, ArrayList<AllBean.AlbumInfo> photos) {
        this.photos = photos;
        this.context = context;
      }

      public void setPhotos(ArrayList<AllBean.AlbumInfo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
      }

      @NonNull
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_list_item, parent, false);
        ImageView imageView = view.findViewById(R.id.iv_gall);
        // Three thumbnails fit across the screen; a width of 1080 gives squares of 360 pixels per
        // side.
        int squareSize = Math.round(AllUtils.ScreenSize.screenWidth / 3f);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(squareSize, squareSize));
        return new AllUtils.GalleryViewHolder(view);
      }

      @Override
      public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final AllBean.AlbumInfo photo = photos.get(position);
        ((AllUtils.GalleryViewHolder) viewHolder).bind(context, photo);
        // The listener is read at tap time, so a listener set after binding still takes effect.
        viewHolder.itemView.findViewById(R.id.iv_gall).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (listener != null) {
              listener.onAlbumSelected(photo);
            }
          }
        });
      }

      @Override
      public int getItemCount() {
        // A null album list shows no items.
        return photos == null ? 0 : photos.size();
      }
    }
  }
}
