/*
 * Drives the product screen under Robolectric against the local test server. Each test opens its
 * page by deep link, through openJersey or StoreTestSupport.startStore, and waits on the main
 * looper with waitForIdle or waitUntil before it asserts on content that loads asynchronously. The
 * first test covers the page's sizes, size chart dialog, full-screen image, share chooser and
 * colour swatch. The second customises a jersey in a dialog, checks that the choices survive a
 * saved and restored state, and reads the cart line back through the API. The third opens a
 * product id the server rejects.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BrowseViews.tap;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BrowseViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrderItem;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexSliderView;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The product page, its options, and adding a customised jersey to the cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    @Test
    public void productPageSizesChartZoomShareAndColour() {
        ProductActivity product = openJersey();
        List<String> texts = StoreTestSupport.visibleTexts(product);
        assertTrue(texts.toString(), texts.containsAll(List.of("Midnight Green Game Jersey", "Nike", "$129.99",
                "In Stock", "S", "M", "L", "XL", "2XL", "Customize")));
        // The text after the Details heading is the description body, and it must start with the
        // product id line. If Details is missing, indexOf gives -1, so get(0) checks the first
        // visible text and the assertion fails on it rather than throwing.
        assertTrue(texts.toString(), texts.get(texts.indexOf("Details") + 1).startsWith("Product ID: 1001\n"));

        TextView medium = text(product, "M");
        tap(medium);
        // Sizes behave as a single choice, so picking M must leave L unselected.
        assertTrue(medium.isSelected());
        assertFalse(text(product, "L").isSelected());

        tap(product, "Size Chart");
        // The dialog is added by a posted fragment transaction, so findFragmentByTag can only see
        // it after the looper has idled.
        StoreTestSupport.waitForIdle();
        DialogFragment chart = (DialogFragment) product.getSupportFragmentManager().findFragmentByTag("size_information_tag");
        WebView chartPage = chart.getDialog().findViewById(R.id.web_view);
        // No page is rendered here, so the check reads Robolectric's record of the last
        // loadDataWithBaseURL call and compares it with the HTML the server holds under the
        // mens-jerseys chart key.
        assertEquals(StoreTestSupport.server().data().sizeCharts.get("mens-jerseys"),
                shadowOf(chartPage).getLastLoadDataWithBaseURL().data);
        chart.dismiss();
        // Dismissing is also posted, so idling removes the dialog before the image is tapped.
        StoreTestSupport.waitForIdle();

        // The image goes full screen; back leaves the zoom before the page.
        ViewGroup pager = ((DalbenexSliderView) product.findViewById(R.id.image_slider)).getViewPager();
        tap(pager.getChildAt(0));
        // A tap on the pager's first page opens the zoom, which the test detects by the product
        // scroll view no longer being shown.
        assertFalse(product.findViewById(R.id.product_scroll_view).isShown());
        product.onBackPressed();
        assertTrue(product.findViewById(R.id.product_scroll_view).isShown());
        // The first back press only closes the zoom; isFinishing staying false shows the activity
        // itself was not closed.
        assertFalse(product.isFinishing());

        tap(product.findViewById(R.id.share));
        // Robolectric records started intents instead of launching them, and
        // getNextStartedActivity takes the next one recorded, which here is the share chooser.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the product's web page, built from the server's port and product id
        // 1001.
        assertEquals("https://localhost:" + StoreTestSupport.server().getPort() + "/pages/product/1001",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Swatches are tagged with the id of the product they stand for. Tapping one loads that
        // product into the same page over the network, so the test polls for the new name instead
        // of idling once.
        tap(product.findViewById(R.id.color_swatch_container).findViewWithTag("1002"));
        StoreTestSupport.waitUntil("the white jersey shows", () -> StoreTestSupport.visibleTexts(product).contains("White Game Jersey"));
        assertTrue(StoreTestSupport.visibleTexts(product).contains("$99.99"));
    }

    @Test
    public void customisedJerseyGoesToTheCart() throws Exception {
        // Runs before the page opens, because the cart count checked below must read 1 after a
        // single add.
        CartJobsTest.forgetEarlierTests();
        ProductActivity product = openJersey();
        tap(product, "Customize");
        StoreTestSupport.waitForIdle();
        DialogFragment dialogFragment = (DialogFragment) product.getSupportFragmentManager().findFragmentByTag("CustomizeDialog");
        // The decor view is the dialog window's root, so every view in the dialog can be found
        // from it.
        View dialog = dialogFragment.getDialog().getWindow().getDecorView();

        // Picking a player fills the name and number.
        ((AppCompatSpinner) dialog.findViewById(R.id.customize_spinner)).setSelection(2);
        // Idling lets the spinner's selection callback run and fill in the name and number fields.
        StoreTestSupport.waitForIdle();
        // The assertions rely on the dialog's EditTexts coming back with the name field first and
        // the number field second.
        List<EditText> fields = BrowseViews.all(dialog, EditText.class);
        assertEquals("Devin Ortiz", fields.get(0).getText().toString());
        assertEquals("11", fields.get(1).getText().toString());
        View addToCart = dialog.findViewById(R.id.add_to_cart_button);
        // Add to cart stays disabled while no size is picked, even with a player filled in.
        assertFalse(addToCart.isEnabled());
        for (TextView size : BrowseViews.all(dialog, TextView.class)) {
            // contentEquals compares the view's CharSequence as text, so the tap hits each
            // TextView whose text is exactly L, whether or not it is a String.
            if ("L".contentEquals(size.getText())) {
                tap(size);
            }
        }
        assertTrue(addToCart.isEnabled());

        // The dialog's state, saved and restored as when the screen is recreated, keeps the choices.
        Bundle state = new Bundle();
        // The state is saved and restored on the same fragment and views, which checks that a
        // restore keeps the choices already on screen and does not reset them.
        dialogFragment.onSaveInstanceState(state);
        dialogFragment.onViewStateRestored(state);
        StoreTestSupport.waitForIdle();
        for (TextView size : BrowseViews.all(dialog.findViewById(R.id.dialog_option_container), TextView.class)) {
            // Each option must be selected exactly when its text is L, and the failure message
            // names the option.
            assertEquals(size.getText().toString(), "L".contentEquals(size.getText()), size.isSelected());
        }
        assertEquals("11", fields.get(1).getText().toString());
        tap(addToCart);

        StoreTestSupport.waitUntil("the cart count shows 1",
                () -> "1".equals(((TextView) product.findViewById(R.id.count)).getText().toString()));
        // The cart is read from the server with a synchronous execute on the test thread; the
        // customised jersey is expected as the first item of the first shipment.
        MapiOrderItem line = DalbenexApi.getService().getCart().execute().body().getShippingInformationContainer()
                .getShipments().get(0).getOrderItems().get(0);
        assertEquals("L", line.getSize());
        // The expected display text is the player's name in capitals, a tilde, then the number,
        // which matches the fields filled in from the spinner.
        assertEquals("DEVIN ORTIZ ~ 11", line.getCustomOptionsDisplayText());
    }

    @Test
    public void productTheServerDoesNotKnow() {
        // The server does not know product id 999, so the page shows the standard error text.
        Activity product = StoreTestSupport.startStore("dalbenex://product?productId=999");
        StoreTestSupport.waitUntil("the error shows", () -> StoreTestSupport.visibleTexts(product)
                .contains(product.getString(R.string.dalbenex_standard_error_there_was_a_problem)));

        // The home screen's recently viewed products are the ones the store knows.
        Activity home = StoreTestSupport.startStore();
        // After the failed load, the home screen has no Recently Viewed section, so the unknown
        // product was not recorded.
        assertFalse(StoreTestSupport.visibleTexts(home).contains("Recently Viewed"));
    }

    /**
     * The jersey's page, opened by its link: a tap on a carousel opens it with a shared-element
     * transition, which Robolectric never runs to its end (the page waits for it to take back).
     */
    private static ProductActivity openJersey() {
        Activity product = StoreTestSupport.startStore("dalbenex://product?productId=1001");
        // Checking the class first turns a wrong screen into an assertion failure instead of a
        // ClassCastException at the cast.
        assertEquals(ProductActivity.class, product.getClass());
        return (ProductActivity) product;
    }
}
