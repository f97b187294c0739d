/*
 * Shows one product's details and earnings, fetched once by id through request code 16. fetchData
 * calls the API for that code, and onResult parses the JSON reply. onResult fills the header, rate
 * and own-profit views directly and stores both team levels' figures in string fields. Two tab
 * rows then choose what is shown: cpsSelected switches between the CPS and CPM panels through
 * refreshTabs, while level1Selected and cpmLevel1Selected pick which team level refreshLevelStats
 * and refreshCpmStats render from the stored strings. Clicks can change those flags before the
 * reply arrives, and the refresh methods show nothing until the data is stored.
 */
package com.zz2020.ztbclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.common.ArithmeticUtils;
import com.zz2020.ztbclient.utils.common.StringUtils;
import com.zz2020.ztbclient.widget.DialogHelper;
import com.zz2020.ztbclient.widget.SpreadQrDialog;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener{
	private ImageView leftLogo;
	private TextView productTitle;
	private TextView baseTitle;
	private TextView countText;
	private TextView detailText;
	private TextView priceText;

	private Button startButton;
	private TextView level1Rate;
	private TextView level2Rate;
	private String productId;
	private TextView totalProfit;
	private TextView todayProfit;
	private TextView totalOrders;
	private TextView totalCount;
	private TextView level1Tab;
	private TextView level2Tab;
	private TextView levelTotalProfit;
	private TextView levelTodayProfit;
	private TextView levelTotalOrders;
	private TextView cpmPrice;
	private TextView cpmLevel1Price;
	private TextView cpmLevel2Price;
	/**
	 * Raw numeric strings from the level1Team and level2Team objects of the reply; they are null
	 * until a successful reply and are reformatted each time a level tab is chosen.
	 */
	private String level1TodayProfit;
	private String level1TotalProfit;
	private String level1TotalOrders;
	private String level2TodayProfit;
	private String level2TotalProfit;
	private String level2TotalOrders;
	private String level1TotalPlayedAd;
	private String level2TotalPlayedAd;
	private String level1TotalCpmProfit;
	private String level2TotalCpmProfit;
	/**
	 * Chooses which team level the CPS stats show; true means level 1, which is the default before
	 * any click.
	 */
	private boolean level1Selected=true;
	private TextView cpmTotalPlayedAd;
	private TextView cpmTodayProfit;
	private TextView cpmTodayPlayedAd;
	private TextView cpmProfit;
	private TextView cpmTotalCount;
	private TextView cpmLevelTotalPlayedAd;
	private TextView cpmLevelTotalProfit;
	/**
	 * Chooses the team level for the CPM stats in the same way, independent of the CPS choice.
	 */
	private boolean cpmLevel1Selected=true;
	private TextView cpmTabLevel1;
	private TextView cpmTabLevel2;
	private View cpsDetailLayout;
	private View cpmDetailLayout;
	private TextView cpsTab;
	private TextView cpmTab;
	private View cpmTabLayout;
	private View cpsTabLayout;
	/**
	 * True shows the CPS panel and false the CPM panel; the screen starts on CPS.
	 */
	private boolean cpsSelected=true;

	/**
	 * Opens the detail of productId.
	 */
	public static void launch(Context context, String productId) {
		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.putExtra("productId", productId);
		// If an instance already exists in the task, the activities above it are cleared and that
		// instance receives the intent instead of a new one being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		// This runs after startActivity and asks the application to finish the activities it
		// tracks; this activity registers itself in onCreate.
		ZZApplication.getInstance().finishAllActivities();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		this.setHeadVisibility(View.GONE);
		ZZApplication.getInstance().addActivity(this);
		findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_left).setOnClickListener(this);
		leftLogo = (ImageView) findViewById(R.id.iv_left_logo);
		productTitle = (TextView) findViewById(R.id.tv_product_title);
		baseTitle = (TextView) findViewById(R.id.tv_base_title);
		baseTitle.setText("产品详情");
		countText = (TextView) findViewById(R.id.tv_count);
		detailText = (TextView) findViewById(R.id.tv_detail);
		priceText = (TextView) findViewById(R.id.tv_price);
		level1Rate = (TextView) findViewById(R.id.tv_level1_rate);
		level2Rate = (TextView) findViewById(R.id.tv_level2_rate);
		totalProfit = (TextView) findViewById(R.id.et_totalprofit);
		todayProfit = (TextView) findViewById(R.id.et_todayProfit);
		totalOrders = (TextView) findViewById(R.id.et_totalorders);
		totalCount = (TextView) findViewById(R.id.et_totalcount);
		level1Tab=(TextView) findViewById(R.id.tv_level1);
		level2Tab=(TextView) findViewById(R.id.tv_level2);
		level1Tab.setOnClickListener(this);
		level2Tab.setOnClickListener(this);
		levelTotalProfit=(TextView) findViewById(R.id.tv_level_totalProfit);
		levelTodayProfit=(TextView) findViewById(R.id.tv_level_todayProfit);
		levelTotalOrders=(TextView) findViewById(R.id.tv_level_totalOrders);
		cpmPrice=(TextView) findViewById(R.id.tv_cpm_price);
		cpmLevel1Price=(TextView) findViewById(R.id.tv_cpm_level1_price);
		cpmLevel2Price=(TextView) findViewById(R.id.tv_cpm_level2_price);
		startButton=(Button) findViewById(R.id.btn_start);
		startButton.setOnClickListener(this);
		// productId must be read before request(16), since fetchData passes it to the API.
		productId=getIntent().getStringExtra("productId");

		// The loading dialog stays until onResult gets non-null data or onError runs; both dismiss
		// it.
		DialogHelper.showCancelable(this, getString(R.string.text_load), false);
		request(16);

		cpsDetailLayout=findViewById(R.id.ll_cps_detail);
		cpmDetailLayout=findViewById(R.id.ll_cpm_detail);
		cpmTabLayout=findViewById(R.id.rl_cpm_tab);
		cpsTabLayout=findViewById(R.id.rl_cps_tab);
		cpmTabLayout.setOnClickListener(this);
		cpsTabLayout.setOnClickListener(this);
		cpsTab=(TextView) findViewById(R.id.tv_cps);
		cpmTab=(TextView) findViewById(R.id.tv_cpm);
		// refreshTabs uses the four tab and panel views found just above, so it must run after
		// them; here it applies the default CPS selection.
		refreshTabs();
		cpmTotalPlayedAd=(TextView) findViewById(R.id.et_cpm_totalPlayedAd);
		cpmTodayProfit=(TextView) findViewById(R.id.et_cpm_todayProfit);
		cpmTodayPlayedAd=(TextView) findViewById(R.id.et_cpm_todayPlayedAd);
		cpmProfit=(TextView) findViewById(R.id.et_cpm_CpmProfit);
		cpmLevelTotalPlayedAd=(TextView) findViewById(R.id.tv_cpm_level_totalPlayedAd);
		cpmLevelTotalProfit=(TextView) findViewById(R.id.tv_cpm_level_totalCpmProfit);
		cpmTabLevel1=(TextView) findViewById(R.id.tv_cpm_tab_level1);
		cpmTabLevel2=(TextView) findViewById(R.id.tv_cpm_tab_level2);
		cpmTotalCount=(TextView) findViewById(R.id.et_cpm_totalcount);
		cpmTabLevel1.setOnClickListener(this);
		cpmTabLevel2.setOnClickListener(this);
	}
	/**
	 * The selected tab gets the pink background and white text, the other gets grey with black
	 * text, and only the matching detail panel is visible.
	 */
	public void refreshTabs(){
		if (cpsSelected) {
			cpsTabLayout.setBackgroundColor(Color.parseColor("#FC2B6F"));
			cpsTab.setTextColor(Color.parseColor("#FFFFFF"));
			cpmTabLayout.setBackgroundColor(Color.parseColor("#ffdddddd"));
			cpmTab.setTextColor(Color.parseColor("#000000"));
			cpsDetailLayout.setVisibility(View.VISIBLE);
			cpmDetailLayout.setVisibility(View.GONE);
		}else{
			cpmTabLayout.setBackgroundColor(Color.parseColor("#FC2B6F"));
			cpmTab.setTextColor(Color.parseColor("#FFFFFF"));
			cpsTabLayout.setBackgroundColor(Color.parseColor("#ffdddddd"));
			cpsTab.setTextColor(Color.parseColor("#000000"));
			cpsDetailLayout.setVisibility(View.GONE);
			cpmDetailLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public Object fetchData(int requestCode, String type) throws RequestException {
		// Only code 16 is handled; any other code yields null, which onResult skips.
		switch (requestCode) {
			case 16:
				return apiClient.getProductInfo(productId);
		}
		return null;
	}

	@Override
	public void onResult(int requestCode, Object data) {
		if (data != null) {
			DialogHelper.dismiss();
			// The cast assumes fetchData returned the raw JSON reply as a String.
			String getMsgResult = (String) data;
			Logger.e("xxx", "getMsgResult=" + getMsgResult);
			JSONObject jsonObject = null;
			switch (requestCode) {
				case 16:
					try {
						jsonObject = new JSONObject(getMsgResult);
						String code = jsonObject.getString("result");
						// A result other than "0" leaves every view as it was, with no message.
						if ("0".equals(code)) {
							JSONObject jsonData = jsonObject.getJSONObject("data");
							String title = jsonData.getString("title");
							String note = jsonData.getString("note");
							String icon = jsonData.getString("icon");
							String price = jsonData.getString("price");
							String cpmPriceString = jsonData.getString("cpmPrice");
							String billing_string = jsonData.getString("billing");
							String settlement = jsonData.getString("settlement");
							String lev1Rate = jsonData.getString("level1_rate");
							String lev2Rate = jsonData.getString("level2_rate");
							String promotion=jsonData.getString("promotion");
							productTitle.setText(title);
							detailText.setText(note);
							Glide.with(ProductDetailActivity.this).load(icon).into(leftLogo);
							String str = String.format(getString(R.string.detail_account), promotion);
							countText.setText(str);
							// Rates arrive as fractions and are shown as whole percentages, so
							// 0.35 becomes "35%".
							DecimalFormat df=new DecimalFormat("0%");
							String priceStr=df.format(Double.parseDouble(price));
							priceText.setText(priceStr);
							String lvl1Str=df.format(Double.parseDouble(lev1Rate));
							level1Rate.setText(lvl1Str);
							String lvl2Str=df.format(Double.parseDouble(lev2Rate));
							level2Rate.setText(lvl2Str);
							String cpmPriceStr=df.format(Double.parseDouble(cpmPriceString));
							cpmPrice.setText(cpmPriceStr);
							// The CPM panel repeats the same level rates as the CPS panel.
							cpmLevel1Price.setText(lvl1Str);
							cpmLevel2Price.setText(lvl2Str);

							// selfProfit feeds both panels: order and count fields for CPS here,
							// and played-ad and CPM profit fields below.
							JSONObject selfProfit=jsonData.getJSONObject("selfProfit");
							String totalProfitStr=selfProfit.getString("totalProfit");
							String todayProfitStr=selfProfit.getString("todayProfit");
							String totalOrdersStr=selfProfit.getString("totalOrders");
							String todayShowAd=selfProfit.getString("todayShowCount");
							String todayPayAd=selfProfit.getString("todayPayCount");
							totalProfit.setText(StringUtils.formatMoney(Double.parseDouble(totalProfitStr)));
							todayProfit.setText(StringUtils.formatMoney(Double.parseDouble(todayProfitStr)));
							// Orders are parsed as double and truncated to int, so "3.0" shows as
							// "3" and 2.9 as "2".
							totalOrders.setText(""+(int)Double.parseDouble(totalOrdersStr));
							String totalCountStr=String.format(getString(R.string.cps_click_count), todayShowAd,todayPayAd);
							totalCount.setText(totalCountStr);

							String totalPlayedAdStr=selfProfit.getString("totalPlayedAd");
							String todayPlayedAdStr=selfProfit.getString("todayPlayedAd");
							String totalOrders_cpmStr=selfProfit.getString("totalOrders");
							String  todayShowAdStr=selfProfit.getString("todayShowAd");
							String  totalCpmStr=selfProfit.getString("totalCpmProfit");
							cpmTotalPlayedAd.setText(totalPlayedAdStr);
							cpmTodayPlayedAd.setText(todayPlayedAdStr);
							cpmProfit.setText(StringUtils.formatMoney(Double.parseDouble(totalCpmStr)));


							JSONObject cpmCount=jsonData.getJSONObject("cpmCount");
							String cpmMaxPrice=cpmCount.getString("MaxPrice");
							String cpmAvgPrice=cpmCount.getString("AvgPrice");
							String cpmTotalCountStr=String.format(getString(R.string.cpm_click_count),StringUtils.formatMoney(Double.parseDouble(cpmMaxPrice)),StringUtils.formatMoney(Double.parseDouble(cpmAvgPrice)));
							cpmTotalCount.setText(cpmTotalCountStr);
							// Played ads are taken in thousands and multiplied by the average
							// price and the CPM rate: 2500 ads, AvgPrice 4 and cpmPrice 0.5 give
							// 2.5 x 4 x 0.5 = 5.0.
							String cpmTodayProfitStr= String.valueOf(ArithmeticUtils.multiply(ArithmeticUtils.multiply((Double.parseDouble(todayPlayedAdStr)/1000), Double.parseDouble(cpmAvgPrice)),Double.parseDouble(cpmPriceString)));//今日CPM总收益
							cpmTodayProfit.setText(StringUtils.formatMoney(Double.parseDouble(cpmTodayProfitStr)));
							JSONObject level1Team=jsonData.getJSONObject("level1Team");
							level1TodayProfit=level1Team.getString("todayProfit");
							level1TotalProfit=level1Team.getString("totalProfit");
							level1TotalOrders=level1Team.getString("totalOrders");
							level1TotalPlayedAd=level1Team.getString("totalPlayedAd");
							level1TotalCpmProfit=level1Team.getString("totalCpmProfit");
							JSONObject level2Team=jsonData.getJSONObject("level2Team");
							level2TodayProfit=level2Team.getString("todayProfit");
							level2TotalProfit=level2Team.getString("totalProfit");
							level2TotalOrders=level2Team.getString("totalOrders");
							level2TotalPlayedAd=level2Team.getString("totalPlayedAd");
							level2TotalCpmProfit=level2Team.getString("totalCpmProfit");
							// These run only after all ten level fields are set. Before a
							// successful reply the fields are null, and both show nothing.
							refreshLevelStats();
							refreshCpmStats();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}
	@Override
	public void onError(int requestCode, int error, Object obj) {
		DialogHelper.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.btn_start:
				SpreadQrDialog spreadQrDialog=new SpreadQrDialog(this,productId);
				spreadQrDialog.setListener(new SpreadQrDialog.OnSpreadQrListener() {
					@Override
					public void onSpreadResult(String resultJson) {

					}
				});
				spreadQrDialog.show();
				break;
			case R.id.rl_cpm_tab:
				// Switching panels only changes visibility and colours; no new request is made.
				cpsSelected=false;
				refreshTabs();
				break;
			case R.id.rl_cps_tab:
				cpsSelected=true;
				refreshTabs();
				break;
			case R.id.tv_cpm_tab_level1:
				// The flag and tab colours change even before data arrives, so the chosen level is
				// the one refreshCpmStats shows once the reply is stored.
				cpmLevel1Selected=true;
				refreshCpmStats();
				cpmTabLevel1.setTextColor(Color.parseColor("#FFFFFF"));
				cpmTabLevel2.setTextColor(Color.parseColor("#A0A0A1"));
				break;
			case R.id.tv_cpm_tab_level2:
				cpmLevel1Selected=false;
				refreshCpmStats();
				cpmTabLevel1.setTextColor(Color.parseColor("#A0A0A1"));
				cpmTabLevel2.setTextColor(Color.parseColor("#FFFFFF"));
				break;
			case R.id.tv_level1:
				level1Selected=true;
				refreshLevelStats();
				level1Tab.setTextColor(Color.parseColor("#FFFFFF"));
				level2Tab.setTextColor(Color.parseColor("#A0A0A1"));
				break;
			case R.id.tv_level2:
				level1Selected=false;
				refreshLevelStats();
				level1Tab.setTextColor(Color.parseColor("#A0A0A1"));
				level2Tab.setTextColor(Color.parseColor("#FFFFFF"));
				break;
			default:
				break;
		}
	}
	/**
	 * Shows CPS totals for the selected team. The level fields come from a successful reply and are
	 * set together, the last being level2TotalCpmProfit; until then there is nothing to show.
	 */
	public void refreshLevelStats(){
		if (level2TotalCpmProfit == null) {
			return;
		}
		if (level1Selected) {//一级
			levelTotalProfit.setText(StringUtils.formatMoney(Double.parseDouble(level1TotalProfit)));
			levelTodayProfit.setText(StringUtils.formatMoney(Double.parseDouble(level1TodayProfit)));
			levelTotalOrders.setText(""+(int)Double.parseDouble(level1TotalOrders));
		}else{
			levelTotalProfit.setText(StringUtils.formatMoney(Double.parseDouble(level2TotalProfit)));
			levelTodayProfit.setText(StringUtils.formatMoney(Double.parseDouble(level2TodayProfit)));
			levelTotalOrders.setText(""+(int)Double.parseDouble(level2TotalOrders));
		}
	}
	/**
	 * This uses the same guard as refreshLevelStats: level2TotalCpmProfit is stored last, so a
	 * non-null value means all ten level fields are set.
	 */
	public void refreshCpmStats(){
		if (level2TotalCpmProfit == null) {
			return;
		}
		if (cpmLevel1Selected) {//一级
			// Played-ad counts go through Integer.parseInt, so they must be whole-number strings,
			// unlike order counts, which are parsed as double.
			cpmLevelTotalPlayedAd.setText(""+Integer.parseInt(level1TotalPlayedAd));
			cpmLevelTotalProfit.setText(StringUtils.formatMoney(Double.parseDouble(level1TotalCpmProfit)));
		}else{
			cpmLevelTotalPlayedAd.setText(""+Integer.parseInt(level2TotalPlayedAd));
			cpmLevelTotalProfit.setText(StringUtils.formatMoney(Double.parseDouble(level2TotalCpmProfit)));
		}
	}

}
