/*
 * Calls utility and widget classes directly, with no backend, against a plain Activity. The tests
 * cover decimal arithmetic, MD5 text and random strings, the decimal input filter, the captcha and
 * bitmap helpers, KeyboardAdjuster and WithdrawDialog. They also cover a ProductInfo carried
 * through a parcelled Intent, and four item binders shown through a MultiTypeAdapter in a
 * RecyclerView. Each test builds its own inputs and views, and JUnit makes a new instance per
 * test, so each test gets a fresh activity.
 */
package com.zz2020.ztbclient.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zz2020.ztbclient.AppTestRunner;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.Ui;
import com.zz2020.ztbclient.activity.ProgressWebActivity;
import com.zz2020.ztbclient.adapter.multitype.MultiTypeAdapter;
import com.zz2020.ztbclient.utils.bean.BannerViewBinder;
import com.zz2020.ztbclient.utils.bean.LineItem;
import com.zz2020.ztbclient.utils.bean.LineViewBinder;
import com.zz2020.ztbclient.utils.bean.LoadingItem;
import com.zz2020.ztbclient.utils.bean.MainLoadingViewBinder;
import com.zz2020.ztbclient.utils.bean.MessageTitleItem;
import com.zz2020.ztbclient.utils.bean.MessageTitleViewBinder;
import com.zz2020.ztbclient.utils.bean.ProductDetail;
import com.zz2020.ztbclient.utils.bean.ProductList;
import com.zz2020.ztbclient.utils.common.ArithmeticUtils;
import com.zz2020.ztbclient.utils.common.BitmapUtils;
import com.zz2020.ztbclient.utils.common.CaptchaGenerator;
import com.zz2020.ztbclient.utils.common.DecimalInputFilter;
import com.zz2020.ztbclient.utils.common.KeyboardAdjuster;
import com.zz2020.ztbclient.utils.common.Md5Utils;
import com.zz2020.ztbclient.utils.common.RandomUtils;
import com.zz2020.ztbclient.widget.WithdrawDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The classes no screen calls, as a library keeps them working for callers. */
@RunWith(AppTestRunner.class)
public class LibraryTest {

    /**
     * JUnit creates a new LibraryTest for each test method, so each test gets its own freshly
     * set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void arithmeticDigestAndRandomText() {
        // The delta of 0 demands exact decimal answers. Plain doubles give 0.30000000000000004 for
        // 0.1 + 0.2, and 0.09999999999999998 for 1.0 - 0.9.
        assertEquals(0.3, ArithmeticUtils.add(0.1, 0.2), 0);
        assertEquals(0.1, ArithmeticUtils.subtract(1.0, 0.9), 0);
        assertEquals(3.3, ArithmeticUtils.multiply(1.1, 3.0), 0);
        // divideDefault keeps two places: 10 / 3 = 3.333… gives 3.33. The divide call takes the
        // scale as an argument, and 1 / 8 at three places stays 0.125.
        assertEquals(3.33, ArithmeticUtils.divideDefault(10.0, 3.0), 0);
        assertEquals(0.125, ArithmeticUtils.divide(1.0, 8.0, 3), 0);
        // As a double, 2.675 lies just below 2.675, so rounding the binary value would give 2.67;
        // the test requires 2.68.
        assertEquals(2.68, ArithmeticUtils.round(2.675, 2), 0);
        try {
            // A negative scale must throw IllegalArgumentException; if round returns instead, the
            // AssertionError fails the test.
            ArithmeticUtils.round(1.0, -1);
            throw new AssertionError("negative scale accepted");
        } catch (IllegalArgumentException expected) {
            // refused as documented
        }
        // This is the known MD5 of "abc" as 32 lowercase hex digits. The byte 0x01 must appear as
        // "01", so each byte needs a leading zero when it is below 0x10.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        assertTrue(RandomUtils.randomString(6).matches("[0-9A-Za-z]{6}"));
        // At 40 characters, the string must begin with today's date as yyyyMMdd, eight characters,
        // followed by 32 more. Six characters are enough for a plain alphanumeric string.
        String longer = RandomUtils.randomString(40);
        assertEquals(40, longer.length());
        assertTrue(longer, longer.startsWith(new SimpleDateFormat("yyyyMMdd").format(new Date())));
        assertTrue(RandomUtils.randomDigits(5).matches("[0-9]{5}"));
        assertTrue(RandomUtils.randomMixed(8).matches("[0-9A-Za-z]{8}"));
    }

    @Test
    public void decimalInputKeepsAMoneyAmount() {
        // Typing ".123" gives "0.12": a leading dot gets a 0 in front, and digits past two
        // decimals are dropped.
        assertEquals("0.12", typed(".123"));
        // Typing "05.5" gives "0.5": a digit after a lone leading 0 is refused.
        assertEquals("0.5", typed("05.5"));
        // Typing "1a2.3.b" gives "12.3": letters and a second dot are dropped.
        assertEquals("12.3", typed("1a2.3.b"));
        // The integer part stops at seven digits, so the eighth digit of "12345678" is refused.
        assertEquals("1234567", typed("12345678"));
    }

    /**
     * Each key is appended on its own, so the filter judges every keystroke against the text so
     * far, as it would during real typing.
     */
    private String typed(String keys) {
        EditText input = new EditText(activity);
        input.setFilters(new InputFilter[] {new DecimalInputFilter(input)});
        for (char key : keys.toCharArray()) {
            input.getText().append(String.valueOf(key));
        }
        return input.getText().toString();
    }

    @Test
    public void captchaAndBitmaps() {
        // getCode is read after createCaptchaBitmap and must be four lowercase letters or digits;
        // the image is 300 by 100.
        CaptchaGenerator captcha = CaptchaGenerator.getInstance();
        Bitmap image = captcha.createCaptchaBitmap();
        assertEquals(300, image.getWidth());
        assertEquals(100, image.getHeight());
        assertTrue(captcha.getCode(), captcha.getCode().matches("[0-9a-z]{4}"));

        // A 200x100 bitmap comes back turned to 100x200. A bitmap already taller than wide is
        // returned as the same instance, and null gives null.
        Bitmap rotated = BitmapUtils.rotateIfPortrait(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertEquals(100, rotated.getWidth());
        assertEquals(200, rotated.getHeight());
        assertSame(rotated, BitmapUtils.rotateIfPortrait(rotated));
        assertNull(BitmapUtils.rotateIfPortrait(null));
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        // The width is scaled to the screen and the 2:1 shape is kept. On a screen 480 pixels
        // wide, for example, a 100x50 bitmap becomes 480x240.
        Bitmap scaled = BitmapUtils.scaleToScreenWidth(activity, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        assertEquals(screen, scaled.getWidth());
        assertEquals(screen / 2, scaled.getHeight());
    }

    @Test
    public void keyboardAdjusterAndWithdrawDialog() {
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        KeyboardAdjuster.attach(content);
        // After a global layout pass, KeyboardAdjuster must have set the content's layout height
        // to the bottom of the window's visible frame.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        assertEquals(visible.bottom, content.getLayoutParams().height);

        // The dialog's layout needs the app theme; the plain Activity does not have it.
        activity.setTheme(R.style.AppBaseTheme);
        final String[] asked = new String[1];
        // The balance is 128.50, and the listener receives the amount the dialog accepts.
        WithdrawDialog dialog = new WithdrawDialog(activity, "128.50");
        dialog.setListener(money -> asked[0] = money);
        dialog.show();
        EditText amount = (EditText) dialog.findViewById(R.id.et_money);
        // Each refused amount keeps the dialog open with a toast. An empty field, a lone dot and
        // 0.001 share one message, while 128.51, one cent over the balance, gets its own.
        for (String[] refused : new String[][] {{"", "请输入正确的金额"}, {".", "请输入正确的金额"},
                {"128.51", "超过可提现余额"}, {"0.001", "请输入正确的金额"}}) {
            amount.setText(refused[0]);
            dialog.okButton.performClick();
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // The surrounding spaces are trimmed: the listener gets "10.50" and the dialog closes.
        amount.setText(" 10.50 ");
        dialog.okButton.performClick();
        assertEquals("10.50", asked[0]);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aProductInfoWithItsPlatformsGoesIntoAnIntent() {
        ProductDetail.PlatformItem platform = new ProductDetail.PlatformItem();
        platform.setName("抖音");
        ProductDetail.ProductInfo info = new ProductDetail.ProductInfo();
        info.setPlatforms(new ArrayList<>(Arrays.asList(platform)));
        Parcel parcel = Parcel.obtain();
        // Writing the Intent into a Parcel and reading it back forces the extra through real
        // serialization, not a shared reference.
        new Intent().putExtra("product", info).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        // The read-back extras are given ProductDetail's class loader, which the serialized
        // ProductInfo and its PlatformItem list are loaded with.
        read.setExtrasClassLoader(ProductDetail.class.getClassLoader());
        ProductDetail.ProductInfo copy = (ProductDetail.ProductInfo) read.getSerializableExtra("product");
        assertEquals("抖音", copy.Platforms.get(0).getName());
    }

    @Test
    public void unusedItemBindersShowTheirRows() throws Exception {
        // The binders' row layouts need the app theme.
        activity.setTheme(R.style.AppBaseTheme);
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        // Each item class is registered with one binder, and each item gives one row, so four
        // children appear once the list is laid out.
        adapter.register(MessageTitleItem.class, new MessageTitleViewBinder());
        adapter.register(LineItem.class, new LineViewBinder());
        adapter.register(ProductList.class, new BannerViewBinder());
        adapter.register(LoadingItem.class, new MainLoadingViewBinder());
        MessageTitleItem title = new MessageTitleItem();
        title.setTitle("本周公告");
        ProductList products = new ProductList();
        products.setProducts(Arrays.asList(product("成语小秀才", "1"), product("消消乐大师", "0")));
        // The item order sets the child indexes checked below: 0 title, 1 line, 2 banner, 3
        // loading.
        adapter.setItems(Arrays.asList(title, new LineItem(), products, new LoadingItem()));
        list.setAdapter(adapter);
        activity.setContentView(list);
        Ui.await(() -> list.getChildCount() == 4);

        assertEquals("本周公告|", Screens.text(list.getChildAt(0)));
        assertTrue(list.getChildAt(3).findViewById(R.id.progress_footer).isShown());
        // The banner row holds a FrameLayout whose first child is a ViewPager with one page per
        // product.
        ViewPager slides = (ViewPager) ((FrameLayout) list.getChildAt(2).findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, slides.getAdapter().getCount());
        // The page for the status "0" product starts nothing. The page for the status "1" product
        // opens ProgressWebActivity, with the name as its title and the remark as its url.
        slides.getChildAt(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        slides.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("成语小秀才", web.getStringExtra("title"));
        assertEquals("https://app.example/p/成语小秀才", web.getStringExtra("url"));
    }

    /**
     * The remark carries the product's page address, which the banner passes on as the url extra.
     */
    private static ProductList.ProductItem product(String name, String status) {
        ProductList.ProductItem item = new ProductList.ProductItem();
        item.setName(name);
        item.setStatus(status);
        item.setIcon("https://media.example/images/" + name + ".png");
        item.setRemark("https://app.example/p/" + name);
        return item;
    }
}
