/*
 * Renders each product card in one pass through bindProduct. It sets the icon, name and note
 * first, then the sub-product count and list, then the star rating, then a promote button styled
 * by state, and finally three click handlers. ProductViewHolder caches the ten views once per
 * inflated card, and every bind overwrites them for the new item. Anything a bind leaves untouched
 * keeps the value from the product bound before. The promote button reports through the single
 * PromoteListener stored by setPromoteListener, so that listener must be set before any promote
 * button is tapped.
 */
package com.zz2020.ztbclient.utils.bean;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.activity.ProductDetailActivity;
import com.zz2020.ztbclient.activity.SubProductsRefreshMultiActivity;
import com.zz2020.ztbclient.adapter.AppListAdapter;
import com.zz2020.ztbclient.adapter.multitype.BaseItemBinder;
import com.zz2020.ztbclient.widget.NoScrollListView;

/**
 * Binds AppInfoResult items to item_product cards. The card opens ProductDetailActivity and "more"
 * opens SubProductsRefreshMultiActivity; both pass getId as the "productId" extra.
 */
public class ProductAdapter extends BaseItemBinder{
    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder( @NonNull LayoutInflater inflater,  @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder,  @NonNull Object item) {
        // Both casts assume the list routes only AppInfoResult items to this binder.
        bindProduct((ProductViewHolder) holder, (AppInfoResult) item);
    }

    @NonNull
    protected ProductViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ProductViewHolder(inflater.inflate(R.layout.item_product, parent, false));
    }

    protected void bindProduct(final @NonNull ProductViewHolder h, final @NonNull AppInfoResult product) {
        final Context context = h.itemView.getContext();
        // Glide is given the application context, so the request follows the application's
        // lifecycle rather than the screen's. crossFade animates the image in, and a failed load
        // shows default_banner.
        Glide.with(context.getApplicationContext()).load(product.getIcon()).crossFade().error(R.drawable.default_banner).into(h.logo);
        h.title.setText(product.getName());
        h.detail.setText(product.getNote());
        // getSubProducts must not be null. With three apps the count reads "3款". An empty list hides the
        // whole sub-list block.
        if (product.getSubProducts().size()>0){
            h.subListCount.setText((product.getSubProducts().size()+"款"));
            h.subListLayout.setVisibility(View.VISIBLE);
        }else {
            h.subListLayout.setVisibility(View.GONE);
        }

        // getRank must hold a number. Null or non-numeric text throws here.
        h.ratingBar.setRating(Float.parseFloat(product.getRank()));
        // Each bind builds a new AppListAdapter, even for a recycled card, so the nested list
        // always shows the current product's sub-products. It gets the view's context, not the
        // application context.
        AppListAdapter subAdapter = new AppListAdapter(context,product.getSubProducts());
        h.subList.setAdapter(subAdapter);
        // getState must not be null. "1" gets the active style, while "2" and "0" share the
        // disabled style with different labels. Any other value leaves the button's text, color
        // and background untouched.
        if(product.getState().equals("1")){
            h.promoteButton.setText("推广");
            h.promoteButton.setTextColor(Color.parseColor("#FFFFFF"));
            h.promoteButton.setBackgroundResource(R.drawable.btn_shape_bg);
        }else if(product.getState().equals("2")){
            h.promoteButton.setText("已下架");
            h.promoteButton.setTextColor(Color.parseColor("#ff353c48"));
            h.promoteButton.setBackgroundResource(R.drawable.tuiguang_state_distable);
        }else if(product.getState().equals("0")){
            h.promoteButton.setText("即将上线");
            h.promoteButton.setTextColor(Color.parseColor("#ff353c48"));
            h.promoteButton.setBackgroundResource(R.drawable.tuiguang_state_distable);
        }
        // Each listener captures the final product parameter, so a click reports whichever product
        // was last bound to this holder; rebinding replaces the previous listener. promoteListener
        // is read when the click happens, so a listener set after binding still takes effect, but
        // a null one throws NullPointerException on click.
        h.promoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoteListener.onPromote(product.getId());
            }
        });
        h.cardRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ProductDetailActivity.class);
                intent.putExtra("productId",product.getId());
                context.startActivity(intent);
            }
        });

        h.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,SubProductsRefreshMultiActivity.class);
                intent.putExtra("productId",product.getId());
                context.startActivity(intent);
            }
        });

    }

    /**
     * Finds every child view once, in the constructor. Each id must exist in item_product with the
     * cast type: a missing id leaves the field null, and a view of the wrong type throws
     * ClassCastException.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final CardView cardRoot;
        @NonNull
        private final ImageView logo;
        @NonNull
        private final TextView title;
        @NonNull
        private final RatingBar ratingBar;
        @NonNull
        private final Button promoteButton;
        @NonNull
        private final TextView detail;
        @NonNull
        private final NoScrollListView subList;
        @NonNull
        private final TextView subListCount;
        @NonNull
        private final TextView moreButton;
        @NonNull
        private final View subListLayout;

        ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            this.cardRoot = (CardView) itemView.findViewById(R.id.cv_root);
            this.logo = (ImageView) itemView.findViewById(R.id.iv_left_logo);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);

            this.ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            this.promoteButton = (Button) itemView.findViewById(R.id.btn_tuiguang);
            this.detail = (TextView) itemView.findViewById(R.id.tv_detail);

            this.subList = (NoScrollListView)itemView.findViewById(R.id.nsv_sublist);
            this.subListCount = (TextView) itemView.findViewById(R.id.tv_sublist_count);
            // Kept as a plain View because bindProduct only toggles its visibility.
            this.subListLayout = itemView.findViewById(R.id.ll_sublist);
            this.moreButton = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }


    public void setPromoteListener(PromoteListener promoteListener){
        this.promoteListener = promoteListener;
    }

    /**
     * One listener serves every card this binder binds; products are told apart only by the id
     * passed to onPromote.
     */
    private PromoteListener promoteListener;

    /**
     * Receives getId of the product whose promote button was tapped.
     */
    public interface PromoteListener{
        void onPromote(String productId);
    }

}
