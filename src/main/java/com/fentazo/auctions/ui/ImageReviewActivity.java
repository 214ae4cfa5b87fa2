/*
 * Shows a lot's images in a pager built in code, one page per image, opening at the requested
 * position. Each page is a fresh ImageView that Picasso fills from the image's URL, with a
 * fallback icon when loading fails. Pages are added to the container when the pager asks for them
 * and removed again when it discards them.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A lot's images (ARG_IMAGE_RECORDS) one page each, starting at ARG_SELECTED_IMAGE_POS.
 */
public class ImageReviewActivity extends AppCompatActivity {

    /** The lot whose images are shown. */
    public static final String ARG_AUCTION = "com.fentazo.auctions.ui.ImageReviewActivity.lot";
    public static final String ARG_IMAGE_RECORDS = "com.fentazo.auctions.ui.ImageReviewActivity.images";
    public static final String ARG_SELECTED_IMAGE_POS = "com.fentazo.auctions.ui.ImageReviewActivity.position";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuctionLotSummaryEntry lot = getIntent().getParcelableExtra(ARG_AUCTION);
        // The caller puts the list in the intent as a Serializable, so the generic type is not
        // checked here.
        final List<LotImageRecord> images = (List<LotImageRecord>) getIntent().getSerializableExtra(ARG_IMAGE_RECORDS);
        if (lot != null) {
            setTitle(lot.getTitle());
        }
        // The pager is created in code and used as the whole content view, so no layout file is
        // involved.
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is made per page, and ViewPager asks only for pages near the current
                // one. destroyItem detaches the rest.
                ImageView image = new ImageView(ImageReviewActivity.this);
                Picasso.with(ImageReviewActivity.this).load(images.get(position).getUrl())
                        .error(R.drawable.icon_no_pic).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so an identity check is enough to
                // match a page to its view.
                return view == object;
            }
        });
        // Defaults to the first image. ViewPager clamps a position past the last page to the last
        // page.
        pager.setCurrentItem(getIntent().getIntExtra(ARG_SELECTED_IMAGE_POS, 0));
        setContentView(pager);
    }
}
