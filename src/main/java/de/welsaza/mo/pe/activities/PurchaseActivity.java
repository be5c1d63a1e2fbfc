/*
 * Shows a subscription offer screen. On creation it asks a server task for two in-app product ids,
 * then builds an IabHelper with the key string returned by EncryptionClass.decryption, and queries
 * the store for the prices of both products. It then builds a pager of offer fragments with dot
 * indicators. Control runs done, then helper setup, then mQueryFinishedListener, then setUpScreens
 * and setUiPageViewController, so the SKU fields stay empty and mHelper stays null until the
 * server answer arrives. Purchases started by the button methods come back through
 * onActivityResult to mPurchaseFinishedListener, which stores the purchase and sets the app-wide
 * ActiveStatus to 2 for no-ads or 3 for premium. A local broadcast receiver shows or hides a
 * no-internet banner.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.adapters.homeTabs.HomeTabsPagerAdapter;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.customClasses.PurchasedItemClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.fragments.purchasing.NoAdsFragment;
import de.welsaza.mo.pe.fragments.purchasing.PremiumFragment;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.util.IabHelper;
import de.welsaza.mo.pe.util.IabResult;
import de.welsaza.mo.pe.util.Inventory;
import de.welsaza.mo.pe.util.Purchase;
import de.welsaza.mo.pe.utilities.EncryptionClass;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PurchaseActivity extends AppCompatActivity implements TasksCallback{
    private ViewPager intro_images;
    private LinearLayout pager_indicator;
    /**
     * Number of pager pages, set in setUiPageViewController. It stays 0 until the pages are built,
     * so onPageSelected loops over nothing before then.
     */
    private int dotsCount;
    private ImageView[] dots;
    /**
     * Banner shown while there is no connection, toggled both in onCreate and by
     * mInternetBroadcastReceiver.
     */
    LinearLayout lnrNoInternet;
    //to check the internet state
    BroadcastReceiver mInternetBroadcastReceiver;
    LinearLayout loading_progress;

    private HomeTabsPagerAdapter homeTabsPagerAdapter;
    /**
     * Activity reference used by the anonymous listeners and runnables, where a bare this would
     * mean the inner object.
     */
    final Activity activity = this;

    /**
     * Server task for the product ids. onCreate starts a new one only when none exists or the
     * previous one has finished.
     */
    AsyncCallTasks mTask2 = null;

    /**
     * Both SKUs are filled from the server result in done. Until then they are empty, so the
     * purchase listener matches neither branch and the buttons launch flows for an empty id.
     */
    String SKU_PRODUCT_KEY_YEARLY_PREMIUM = "";
    String SKU_PRODUCT_KEY_YEARLY_NO_ADS = "";
    /**
     * Request codes handed to launchPurchaseFlow. onActivityResult passes every result to mHelper,
     * which recognises its own codes.
     */
    int RC_REQUEST = 11001;
    int NO_REQUEST = 11002;

    /**
     * Runs after queryInventoryAsync completes. A failed query does nothing, so the loading
     * indicator stays visible.
     */
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (result.isFailure()) {

            } else {

                // Both products need store details. If either is missing, an error dialog is shown
                // and no pages are built.
                if (inventory.hasDetails(SKU_PRODUCT_KEY_YEARLY_PREMIUM) && inventory.hasDetails(SKU_PRODUCT_KEY_YEARLY_NO_ADS)) {

                    // The two localized prices are joined with ";" (for example premium "9,99 €"
                    // and no-ads "4,99 €" give "9,99 €;4,99 €") and split again in setUpScreens.
                    String price1 = inventory.getSkuDetails(SKU_PRODUCT_KEY_YEARLY_PREMIUM).getPrice();
                    String price2 = inventory.getSkuDetails(SKU_PRODUCT_KEY_YEARLY_NO_ADS).getPrice();
                    //load content
                    setUpScreens(price1+";"+price2);

                    // The loading view is hidden through runOnUiThread because this callback is
                    // not guaranteed to run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //hide loading
                            StaticFunctions.EndProgressMSG(loading_progress);
                        }
                    });

                } else {
                    //display error
                    StaticFunctions.ErrorMessageDialog(activity);
                    return;
                }
            }
        }

    };


    /**
     * Receives the outcome of either purchase flow. It branches on the purchased SKU to decide
     * which status code to store.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A failed or cancelled purchase returns before the purchase object is read, so
            // nothing is saved and ActiveStatus is unchanged.
            if (result.isFailure()) {
                // handle error
                return;
            }

            // No-ads branch. The purchase time is formatted as "dd/MM/yyyy hh:mm a" in the device
            // time zone and locale, and the status string "2" is stored alongside the order data.
            if (purchase.getSku().equals(SKU_PRODUCT_KEY_YEARLY_NO_ADS)) {

                PurchasedItemClass mPurchasedItemClass = new PurchasedItemClass(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getPurchaseState()+"", Utilities.getDate(purchase.getPurchaseTime()+"", "dd/MM/yyyy hh:mm a", TimeZone.getDefault(), Locale.getDefault())+"", purchase.getSignature(), SKU_PRODUCT_KEY_YEARLY_NO_ADS, purchase.getToken(), "2");
                StaticFunctions.Save_Purchase_Action(mPurchasedItemClass, activity);

                //keep track with the editor globalsession
                GlobalSession applicationContext = (GlobalSession) activity.getApplicationContext();
                // ActiveStatus is shared through the application object. setUpScreens reads it to
                // hide the no-ads page, and btn_premium_yearly_click reads it to pass the old SKU.
                applicationContext.ActiveStatus = 2;
                //save alarms
                StaticFunctions.Save_Alarms(activity);
                //keep sending the purchase state
                StaticFunctions.ServiceKeepSendingPurcheAlarm(activity);

            }else if(purchase.getSku().equals(SKU_PRODUCT_KEY_YEARLY_PREMIUM)){

                // Premium branch. It stores the same fields as the no-ads branch, but with the
                // premium SKU and the status string "3".
                PurchasedItemClass mPurchasedItemClass = new PurchasedItemClass(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getPurchaseState()+"", Utilities.getDate(purchase.getPurchaseTime()+"", "dd/MM/yyyy hh:mm a", TimeZone.getDefault(), Locale.getDefault())+"", purchase.getSignature(), SKU_PRODUCT_KEY_YEARLY_PREMIUM, purchase.getToken(), "3");
                StaticFunctions.Save_Purchase_Action(mPurchasedItemClass, activity);

                //keep track with the editor globalsession
                GlobalSession applicationContext = (GlobalSession) activity.getApplicationContext();
                // A value of 3 makes later calls of setUpScreens build only the premium page.
                applicationContext.ActiveStatus = 3;
                //save alarms
                StaticFunctions.Save_Alarms(activity);
                //keep sending the purchase state
                StaticFunctions.ServiceKeepSendingPurcheAlarm(activity);


            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_purchase);

        findViewById(R.id.txtCloseActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //get images pager
        intro_images = (ViewPager)findViewById(R.id.pager_introduction);
        //adapter
        homeTabsPagerAdapter = new HomeTabsPagerAdapter(getSupportFragmentManager());
        // Pager Indicator
        pager_indicator = (LinearLayout)findViewById(R.id.viewPagerCountDots);

        //create obj and check internet
        lnrNoInternet = (LinearLayout)findViewById(R.id.lnrNoInternet);
        // The loading view is kept in a field because mQueryFinishedListener hides it once prices
        // are known.
        loading_progress = (LinearLayout)findViewById(R.id.loading_page_progress);

        //check the internet
        SetupInternetChecking();

        // The receiver only reacts to later broadcasts, so the banner's starting state is set here
        // from the current connection.
        if (Utilities.IsConnectedToInternet(this)){
            //hide the no internet
            lnrNoInternet.setVisibility(View.GONE);

        } else {
            //display no internet
            lnrNoInternet.setVisibility(View.VISIBLE);

        }

        //get products
        if (mTask2 == null || mTask2.getStatus() == AsyncTask.Status.FINISHED) {
            // This activity is passed as the TasksCallback, so the task's answer arrives in done
            // with the action string given below.
            mTask2 = new AsyncCallTasks(this);
            mTask2.SetContext(this);
            // The third argument, "GetInAPPProducts", is the action that done compares against to
            // recognise the product-id answer.
            mTask2.execute(StaticFunctions.GETAccount(this), "", "GetInAPPProducts");
        }

        //set background image
        Glide.with(activity)
                .load(R.mipmap.purchase_bg)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        ((ImageView)findViewById(R.id.img_bg)).setImageBitmap(resource);
                        ((ImageView)findViewById(R.id.img_bg)).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                });
    }

    //// Internet Checking Part
    public void SetupInternetChecking(){
        //We create the receiver
        mInternetBroadcastReceiver = new BroadcastReceiver() {
            // Each broadcast on the status action toggles the banner.
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without the extra are ignored. A missing boolean defaults to false,
                // which shows the banner.
                if (intent.hasExtra("IsConnectedToInternet")) {
                    //check the connectivity state
                    if (intent.getBooleanExtra("IsConnectedToInternet", false)){
                        //hide the no internet
                        lnrNoInternet.setVisibility(View.GONE);

                    } else {
                        //display no internet
                        lnrNoInternet.setVisibility(View.VISIBLE);

                    }

                }

            }
        };
        // Register mInternetBroadcastReceiver to receive messages.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver,
                new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));
    }


    //Add tabs fragments for the product
    private void setUpScreens(String products){
        // Expects "premiumPrice;noAdsPrice". For example "9,99 €;4,99 €" gives the premium page
        // "9,99 €" and the no-ads page "4,99 €".
        String primium = products.split(";")[0];
        String noAds = products.split(";")[1];

        //product bundle
        Bundle bundle_premium = new Bundle();
        bundle_premium.putString("product", primium);
        //..set the data to fragment
        PremiumFragment fragment_premium = new PremiumFragment();
        fragment_premium.setArguments(bundle_premium);
        // The premium page is always added first, so the pager has at least one page and dots[0]
        // exists.
        homeTabsPagerAdapter.addFragment(fragment_premium, "");

        GlobalSession applicationContext = (GlobalSession) getApplicationContext();

        // Users already on status 3 get no no-ads page, so the pager, and therefore the dot row,
        // has a single page.
        if(applicationContext.ActiveStatus != 3) {
            Bundle bundle_noads = new Bundle();
            bundle_noads.putString("product", noAds);
            NoAdsFragment fragment_noads = new NoAdsFragment();
            fragment_noads.setArguments(bundle_noads);
            homeTabsPagerAdapter.addFragment(fragment_noads, "");
        }

        // The adapter is attached only after its fragments are added, so getCount already includes
        // them.
        intro_images.setAdapter(homeTabsPagerAdapter);
        intro_images.setCurrentItem(0);
        // Keeps the dot row in sync with the visible page. It uses the dots array built by
        // setUiPageViewController below.
        intro_images.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // All dots are first reset to the unselected image, and then only the dot at the
                // new position is highlighted.
                for (int i = 0; i < dotsCount; i++) {

                    // ContextCompat is used from Jelly Bean on; older versions fall back to
                    // Resources.getDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonselecteditem_dot));
                    }else{
                        dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selecteditem_dot));
                }else{
                    dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
                }

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //keeps view in memory
        intro_images.setOffscreenPageLimit(1);


        //call this to generate dots
        setUiPageViewController();

    }

    /**
     * Disposing the helper and nulling it lets the setup callback's null check stop a query that
     * finishes after the activity is gone.
     */
    public void onDestroy() {
        super.onDestroy();

        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    //////// BP Results
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes not handled by the helper fall through to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    //// BUTTONS ACTION
    public void btn_share_click(View v){

        // Stores a premium purchase locally from fixed literal values and sets ActiveStatus to 3
        // without calling mHelper. Unlike the premium branch of the purchase listener, it does not
        // call Save_Alarms.
        String product_id = SKU_PRODUCT_KEY_YEARLY_PREMIUM;
        //activate premium
        PurchasedItemClass mPurchasedItemClass = new PurchasedItemClass("122", "000", "1", "jkhjk", "kk", product_id, "kkk", "3");
        StaticFunctions.Save_Purchase_Action(mPurchasedItemClass, activity);

        //keep track with the editor globalsession
        GlobalSession applicationContext = (GlobalSession) activity.getApplicationContext();
        applicationContext.ActiveStatus = 3;
        //keep sending the purchase state
        StaticFunctions.ServiceKeepSendingPurcheAlarm(activity);

    }
    //close activity
    public void btn_close_click(View view){
        finish();
    }

    /**
     * Starts the premium subscription flow, with results returned to mPurchaseFinishedListener
     * under RC_REQUEST.
     */
    public void btn_premium_yearly_click(){
        try {
            String payload = "";

            GlobalSession applicationContext = (GlobalSession) getApplicationContext();

            List<String> oldSkus = null;
            //check which product the user purchase before
            if (applicationContext.ActiveStatus == 2) {

                List<String> arr_oldskuarr = new ArrayList<>();
                //already bought no ads
                arr_oldskuarr.add(SKU_PRODUCT_KEY_YEARLY_NO_ADS);

                try {
                    mHelper.launchPurchaseFlow(this, SKU_PRODUCT_KEY_YEARLY_PREMIUM, "subs",
                            arr_oldskuarr, RC_REQUEST, mPurchaseFinishedListener, payload);
                } catch (IabHelper.IabAsyncInProgressException e) {

                }
            }else{
                try {
                    mHelper.launchPurchaseFlow(this, SKU_PRODUCT_KEY_YEARLY_PREMIUM, "subs",
                            oldSkus, RC_REQUEST, mPurchaseFinishedListener, payload);
                } catch (IabHelper.IabAsyncInProgressException e) {

                }
            }


        } catch (Exception e) {

        }

    }

    /**
     * Starts the no-ads subscription flow with no old SKUs, under NO_REQUEST.
     */
    public void btn_removeAds_click(){
        String payload = "";
        List<String> oldSkus = null;
        try {
            mHelper.launchPurchaseFlow(this, SKU_PRODUCT_KEY_YEARLY_NO_ADS, "subs",
                    oldSkus, NO_REQUEST, mPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {}
    }


    // The helper object
    IabHelper mHelper;
    /**
     * Builds one dot per adapter page. For example, 2 pages give 2 dots with 4 px margins on each
     * side, and dot 0 is selected to match setCurrentItem(0).
     */
    private void setUiPageViewController() {

        dotsCount = homeTabsPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.nonselecteditem_dot));
            }else{
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            }


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4, 0, 4, 0);

            // Dots are appended to pager_indicator without clearing it, so each call of this
            // method adds a new row of dots.
            pager_indicator.addView(dots[i], params);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selecteditem_dot));
        }else{
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        }

    }

    /**
     * Handles the server task's answer. Only the "GetInAPPProducts" action leads on to billing
     * setup; error strings and the update code are checked first.
     */
    @Override
    public void done(String result, String action) {

        try{

            // Both spellings of the error text are accepted and lead to the connection-failed
            // dialog.
            if (result.equalsIgnoreCase("Error Occurred") || result.equalsIgnoreCase("Error Occured")) {
                //tell error
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                            // The dialog is skipped if the activity is already finishing, since
                            // building it then would have no window to attach to.
                            if (!activity.isFinishing()) {

                                new AlertDialog.Builder(activity)
                                        .setMessage(R.string.ConnectionFailed)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {


                                            }})
                                        .show();
                            }

                    }});

            }else{

                // When the result equals this exact string, the update dialog is shown with
                // argument 1, whatever the action was.
                if (result.equalsIgnoreCase("-172.83")) {

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            StaticFunctions.DispalyUpdateDialog(activity, 1);
                        }
                    });

                }else if (action.equals("GetInAPPProducts")) {

                    //accept the product ids from the result
                    if (!result.contains(";") ) {
                        //display error
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!activity.isFinishing()) {

                                    new AlertDialog.Builder(activity)
                                            .setMessage(R.string.ConnectionFailed)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int whichButton) {


                                                }
                                            })
                                            .show();
                                }
                            }
                        });


                    }else{

                        // For example, "premId;noAdsId" sets the premium SKU to "premId" and the
                        // no-ads SKU to "noAdsId".
                        if (result.contains(";") ) {

                            //accept the result
                            SKU_PRODUCT_KEY_YEARLY_PREMIUM = result.split(";")[0];
                            SKU_PRODUCT_KEY_YEARLY_NO_ADS = result.split(";")[1];

                            // The key passed to IabHelper is whatever EncryptionClass.decryption
                            // returns for this stored string.
                            String base64EncodedPublicKey = EncryptionClass.decryption("E4D369A8D856E11AEE3045BAF0CBA566F8B1FB01A63F067AAC5F741BBF47193B3DC6B32B0752CFF838F5759DCEC38B9D145440EF32C0550523DA8C88E56233E76588B17A8F7AB0FB0618029853BB0A3A9B5D67ED692C8519CC7FFC273997001D00C449DFA137E9FFE647A8B9598357333642038DC96CD0AF0506B7C338A46C9CC340DB1FFC1CF9B9484CEA3B32CC88F8FDF3C458C8FDA76700324C71E69938B84807C6597553610636E8FEC0A04D427F6674D08B86F5C3585D2D015F80CE189FF8FA83F236270C253B45FD9476F8428DAEA6FB3856147B19088B32E4A25D7F874594939518576FEF795A3A521772FE53DCC770EE7590D74F61C447467DA46F6B79DC98DC335A20834E0D840E97DDBF85EA91293844E151E16953308E95931DF854DF0A7309E1C0102CE54CE9F85B5035D755BF17DD36EED852ABC325C651927129D362051B9D735D898BC044843BBF00BF2C9CF11CC61707EA1625D235F373C49A898BB23516A111114824C98D9F4ECB4A25D3D1CBB036A45964A3D08192A015603959207A0992FCCB15FABAE83A3C3A");

                            // mHelper first exists here, so purchase buttons and onActivityResult
                            // depend on this branch having run.
                            mHelper = new IabHelper(activity, base64EncodedPublicKey);

                            // Setup is asynchronous. The inventory query can only start once it
                            // reports success; a failure shows the error dialog instead.
                            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                                public void onIabSetupFinished(IabResult result) {
                                    if (!result.isSuccess()) {
                                        StaticFunctions.ErrorMessageDialog(activity);
                                        return;
                                    }

                                    // Have we been disposed of in the meantime? If so, quit.
                                    if (mHelper == null) return;
                                    // Both SKUs are listed so the query returns details for each,
                                    // which mQueryFinishedListener requires.
                                    List<String> additionalSkuList = new ArrayList<String>();
                                    additionalSkuList.add(SKU_PRODUCT_KEY_YEARLY_PREMIUM);
                                    additionalSkuList.add(SKU_PRODUCT_KEY_YEARLY_NO_ADS);

                                    try {
                                        // The first argument, true, asks for product details, so
                                        // that getSkuDetails(...).getPrice() has data to return.
                                        mHelper.queryInventoryAsync(true, null, additionalSkuList, mQueryFinishedListener);

                                    }catch(Exception e){

                                    }
                                }
                            });


                        }else{
                            StaticFunctions.ErrorMessageDialog(activity);
                        }

                    }


                }

            }
        }catch (Exception e){

            // Any exception in this handler is written to the local error table with its message
            // and the fixed code 1231, instead of propagating.
            DBAdapter mDBAdapter = new DBAdapter(this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1231);
            mDBAdapter.close();
        }
    }
}
