/*
 * Binds ProductDetail items to item_sub_list_product cards; the BaseItemBinder hooks cast their
 * arguments and forward to createViewHolder and bindProduct. Each bind loads the image with Glide,
 * fills the title, description and rating, and installs two click handlers. The button opens a
 * SpreadQrDialog for the product's id, and the card opens ProductDetailActivity with a productId
 * extra. SubProductViewHolder caches its six views once per inflated card, and each bind
 * overwrites them.
 */
package com.zz2020.ztbclient.utils.bean;

import android.content.Context;
import android.content.Intent;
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
import com.zz2020.ztbclient.adapter.multitype.BaseItemBinder;
import com.zz2020.ztbclient.widget.SpreadQrDialog;

public class SubProductAdapter extends BaseItemBinder {
    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts assume only ProductDetail items are routed to this binder.
        bindProduct((SubProductViewHolder) holder, (ProductDetail) item);
    }

    @NonNull
    protected SubProductViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new SubProductViewHolder(inflater.inflate(R.layout.item_sub_list_product, parent, false));
    }

    protected void bindProduct(final @NonNull SubProductViewHolder h, final @NonNull ProductDetail product) {
        final Context context = h.itemView.getContext();
        // Glide gets the application context, and a failed load shows default_banner.
        Glide.with(context.getApplicationContext()).load(product.getImage()).crossFade().error(R.drawable.default_banner).into(h.logo);
        h.title.setText(product.getTitle());
        h.detail.setText(product.getDescription());

        // getRating must hold numeric text. Null throws NullPointerException and other text throws
        // NumberFormatException, and either one stops the bind before the click handlers are set.
        h.ratingBar.setRating(Float.parseFloat(product.getRating()));

        h.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog from the view's context and the id of the product
                // captured when this handler was set.
                SpreadQrDialog dialog = new SpreadQrDialog(context,product.getId());
                // The result callback is empty, so what the dialog returns has no effect on this
                // card.
                dialog.setListener(new SpreadQrDialog.OnSpreadQrListener() {
                    @Override
                    public void onSpreadResult(String result) {
                    }
                });
                dialog.show();
            }
        });

        h.cardRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailActivity.class);
                intent.putExtra("productId",product.getId());
                context.startActivity(intent);
            }
        });

    }

    /**
     * Uses the same view ids as ProductViewHolder but a different layout. Each id must exist in
     * item_sub_list_product with the cast type.
     */
    static class SubProductViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final CardView cardRoot;
        @NonNull
        private final ImageView logo;
        @NonNull
        private final TextView title;
        @NonNull
        private final RatingBar ratingBar;
        @NonNull
        private final Button button;
        @NonNull
        private final TextView detail;

        SubProductViewHolder(@NonNull View itemView) {
            super(itemView);
            this.cardRoot = (CardView) itemView.findViewById(R.id.cv_root);
            this.logo = (ImageView) itemView.findViewById(R.id.iv_left_logo);
            this.title = (TextView) itemView.findViewById(R.id.tv_title);

            this.ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            this.button = (Button) itemView.findViewById(R.id.btn_tuiguang);
            this.detail = (TextView) itemView.findViewById(R.id.tv_detail);
        }
    }


    private SubProductClickListener listener;

    public void setListener(SubProductClickListener listener) {
        this.listener = listener;
    }

    public interface SubProductClickListener {
        void onSelect(String productId);
    }

}
