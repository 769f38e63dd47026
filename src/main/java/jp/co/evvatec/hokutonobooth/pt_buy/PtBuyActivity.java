/*
 * Sells coin packs through in-app billing and adds Tapjoy-earned points to the user's carried
 * point balance. onCreate builds the billing helper and loads the saved balance into total. Each
 * onResume runs billing setup, whose inventory query either consumes an owned coin purchase with a
 * matching payload or refreshes the item rows. A buy button calls buyCoin, which saves a random
 * payload and launches the purchase flow; the purchase listener checks the payload and consumes
 * the purchase, and the consume listener adds coins to total and saves it through
 * Globals.setCarriedPoint. Every billing callback stops once onDestroy has disposed mHelper and
 * set it to null.
 */
package jp.co.evvatec.hokutonobooth.pt_buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.R;
import jp.co.evvatec.hokutonobooth.flg.SharedPreferenceKey;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;
import jp.co.evvatec.hokutonobooth.util.IabHelper;
import jp.co.evvatec.hokutonobooth.util.IabResult;
import jp.co.evvatec.hokutonobooth.util.Inventory;
import jp.co.evvatec.hokutonobooth.util.LogUtil;
import jp.co.evvatec.hokutonobooth.util.Purchase;
import jp.co.evvatec.hokutonobooth.util.SkuDetails;

public class PtBuyActivity extends Activity {

  /** ログ用タグ文字列 */
  static final String TAG = "PtBuyActivity";
  /** (arbitrary) request code for the purchase flow */
  static final int RC_REQUEST = 10001;

  /**
   * Created in onCreate and disposed and nulled in onDestroy; every asynchronous listener checks
   * it for null first, so callbacks arriving after destruction do nothing.
   */
  IabHelper mHelper;
  /**
   * SKU details keyed by product id, filled by successful inventory queries and read by updateUi
   * for each row's name and price; entries are overwritten by key and never removed.
   */
  Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
  /**
   * Running balance, seeded from the saved value in init, increased by consumed purchases and
   * Tapjoy earnings, and written back to Globals after each increase.
   */
  public long total = 0;
  /**
   * Set once the follow-up inventory query has been started; it is never reset, so that query runs
   * at most once per activity instance even though onResume queries again.
   */
  private boolean isCheckNotConsume = false;

  /** 商品一覧 */
  enum item {
    /**
     * Each constant pairs a product id with the coin amount credited when that purchase is
     * consumed; for example, consuming pt001 adds 450 to total.
     */
    COIN_2400("jp.co.evvatec.hokutonobooth.pt001", 450), COIN_5500(
        "jp.co.evvatec.hokutonobooth.pt002", 1800), COIN_12000(
        "jp.co.evvatec.hokutonobooth.pt003", 6750), COIN_32000(
        "jp.co.evvatec.hokutonobooth.pt004", 10000);

    private final String itemName;
    private final int coin;

    private item(final String argItemName, final int argCoin) {
      itemName = argItemName;
      coin = argCoin;
    }

    public String itemName() {
      return itemName;
    }

    public int coin() {
      return coin;
    }
  }

  /**
   * 在庫問い合わせが終了した時のリスナー
   */
  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    @Override
    public void onQueryInventoryFinished(final IabResult result,
        final Inventory inventory) {
      LogUtil.i(TAG, "Query inventory finished.");

      // Activity破棄後はmHelperがnullになるので、以降の処理はしない
      if (mHelper == null) {
        return;
      }

      // 問い合わせ成功
      if (!result.isFailure()) {
        // 結果をMapに保存
        LogUtil.i(TAG, "Query inventory was successful.");
        // Entries are merged into mSkuMap rather than replacing it, so details from an earlier
        // query survive a later query that returns fewer items.
        final Map<String, SkuDetails> map = inventory.getItemMap();
        for (final Map.Entry<String, SkuDetails> e : map.entrySet()) {
          mSkuMap.put(e.getKey(), e.getValue());
        }

        // コインを持っているか調べる
        Purchase coinPurchase;

        // コイン2400の購入判定
        coinPurchase = inventory.getPurchase(item.COIN_2400.itemName());
        // Product ids are checked in enum order and only the first owned one is kept, so just one
        // purchase is consumed per query; any others wait for a later inventory query.
        if (coinPurchase == null) {
          // コイン5500の購入判定
          coinPurchase = inventory.getPurchase(item.COIN_5500.itemName());
        }
        if (coinPurchase == null) {
          // コイン12000の購入判定
          coinPurchase = inventory.getPurchase(item.COIN_12000.itemName());
        }
        if (coinPurchase == null) {
          coinPurchase = inventory.getPurchase(item.COIN_32000.itemName());
        }

        // 承認済みのコインがあれば処理
        if (coinPurchase != null
            && verifyDeveloperPayload(coinPurchase)) {
          LogUtil.i(TAG, "We have coin. Consuming it.");
          mHelper.consumeAsync(coinPurchase, mConsumeFinishedListener);
          // Returning here skips the UI refresh and the wait-screen reset, because the consume
          // listener does both when it finishes.
          return;
        } else {

          updateUi();
          setWaitScreen(false);
          LogUtil.i(TAG, "Initial inventory query finished; enabling main UI.");
          
          // The follow-up query passes an empty id list, and its completion re-enters this same
          // listener; the flag set below keeps that second pass from starting a third query.
          if (!isCheckNotConsume) {
          //非消費アイテム問い合わせ開始
            final ArrayList<String> skyList = new ArrayList<String>();
            final Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skyList);
            mHelper.queryInventoryAsync(true, skyList, mGotInventoryListener);
            
            isCheckNotConsume = true;
          }
        }
      } // 問合せ失敗
      else {
        // On failure the wait screen is lifted and a toast is shown, but the screen stays open,
        // unlike a setup failure in onResume.
        complain("Failed to query inventory: " + result);
        setWaitScreen(false);
        Toast.makeText(PtBuyActivity.this,
            getResources().getString(R.string.dlg_ptbuy_inventory_error),
            Toast.LENGTH_SHORT).show();
      }
    }
  };

  /**
   * 購入リクエストの処理が終了した時のリスナー
   */
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    @Override
    public void onIabPurchaseFinished(final IabResult result,
        final Purchase purchase) {
      LogUtil.i(TAG, "Purchase finished: " + result + ", purchase: "
          + purchase);

      // mHelperはActivity終了時にdisposeされるので、nullの場合は以降の処理はしないようにする。
      if (mHelper == null) {
        return;
      }
      // エラーの場合
      if (result.isFailure()) {
        // Only these two response codes raise a dialog; every other failure is just logged before
        // the wait screen is lifted.
        if (result.getResponse() == -1008) {
          alert(getResources()
              .getString(R.string.dlg_ptbuy_purchase_error));
        } else if (result.getResponse() == -1011) {
          alert(getResources().getString(R.string.dlg_ptbuy_init_error));
        }
        complain("Error purchasing: " + result);
        setWaitScreen(false);
        return;
      }
      // 購入検証失敗の場合
      if (!verifyDeveloperPayload(purchase)) {
        // Authenticity failure ends the flow with no consume and no credit.
        complain("Error purchasing. Authenticity verification failed.");
        setWaitScreen(false);
        return;
      }
      LogUtil.i(TAG, "Purchase successful.");

      // 消費型アイテムの場合は消費する
      if (purchase.getItemType().equals("inapp")) {
        LogUtil.i(TAG, "コインを購入しました。消費します。");
        // 消費する
        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
      }
    }
  };

  /**
   * 消費が終了した時のリスナー
   */
  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    @Override
    public void onConsumeFinished(final Purchase purchase,
        final IabResult result) {
      LogUtil.i(TAG, "アイテムを消費しました。 Purchase: " + purchase
          + ", result: " + result);

      // Activity破棄後はmHelperがnullになるので、以降の処理はしない
      if (mHelper == null) {
        return;
      }

      // The credit comes from matching the SKU against each enum id; for example, total 1000 plus
      // a consumed pt002 gives 2800, which is toasted and saved. An unknown SKU adds nothing, but
      // the unchanged total is still toasted and saved.
      if (result.isSuccess()) {
        // 消費に成功した場合、購入したコインを加算する
        if (purchase.getSku().equals(item.COIN_2400.itemName())) {
          total = total + item.COIN_2400.coin();
        } else if (purchase.getSku().equals(item.COIN_5500.itemName())) {
          total = total + item.COIN_5500.coin();
        } else if (purchase.getSku().equals(item.COIN_12000.itemName())) {
          total = total + item.COIN_12000.coin();
        } else if (purchase.getSku().equals(item.COIN_32000.itemName())) {
          total = total + item.COIN_32000.coin();
        }
        LogUtil.i(TAG, "購入完了 総額：" + total);
        Toast.makeText(
          PtBuyActivity.this,
          getResources().getString(R.string.dlg_ptbuy_purchase_finish) + total,
          Toast.LENGTH_SHORT).show();

        // updateUi reads the balance back from Globals, so it has to be saved before the refresh
        // below.
        Globals.setCarriedPoint(PtBuyActivity.this, total);

      } else {
        // アイテム消費に失敗した場合
        complain(getResources().getString(R.string.dlg_ptbuy_consume_error) + result);
      }
      // 結果を所持ポイントに表示
      updateUi();
      setWaitScreen(false);
      LogUtil.i(TAG, "消費フロー終了");
    }
  };
  /**
   * 戻るボタン押下時の挙動を設定するリスナークラス。
   */
  private final View.OnClickListener onBackClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {
      finish(); // アクティビティを終了
    }
  };
  /** Tapjoy ポイント取得 コールバックメソッド定義 */
  private TapjoyNotifier tapjoyNotifier = new TapjoyNotifier() {
    @Override
    public void getUpdatePointsFailed(final String error) {
      LogUtil.e(TAG, "Tapjoyのエラー　 " + error);
      // The toast is posted through runOnUiThread, so it is shown on the UI thread whatever thread
      // delivers this callback.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(PtBuyActivity.this, getResources().getString(R.string.dlg_ptbuy_initTapjoy_error), Toast.LENGTH_SHORT).show();
        }
      });
    }

    @Override
    public void getUpdatePoints(final String currencyName, final int pointTotal) {
      LogUtil.i(TAG, "currencyName: " + currencyName);
      LogUtil.i(TAG, "pointTotal: " + pointTotal);
    }
  };

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //タイトルバーなし
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.activity_pt_buy);

    // 戻るボタンの生成
    final ImageView backButton = (ImageView) findViewById(R.id.btn_back);
    backButton.setOnClickListener(onBackClickListener);

    LogUtil.i(TAG, "Creating IAB helper.");
    // The helper is built once per instance; its setup and queries run later, in onResume.
    mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

    // enable debug logging
    mHelper.enableDebugLogging(true);

    // Tapjoyの接続
    TapjoyConnect.requestTapjoyConnect(this,
        Globals.TAPJOY_APPID,
        Globals.TAPJOY_SECRETKEY);

    // Tapjoy ポイントの送金通知リスナを登録します。
    TapjoyConnect.getTapjoyConnectInstance()
        .setEarnedPointsNotifier(
            new TapjoyEarnedPointsNotifier() {
              @Override
              public void earnedTapPoints(final int amount) {
                // Adds the earned amount, saves the sum and refreshes the display; for example,
                // total 2800 and amount 100 give 2900. updateUi posts to the UI thread itself, so
                // this works from any callback thread.
                total += amount;
                Globals.setCarriedPoint(PtBuyActivity.this, total);
                LogUtil.i(TAG, "Tapjoyの仮想通貨を獲得しました。　獲得ポイント：" + amount
                    + " 合計ポイント：" + total);
                updateUi();
              }
            });

    // Seeds total from the saved balance; every later credit adds to this value.
    init();
  }

  /**
   * Initializes the Billing.
   */
  @Override
  public void onResume() {
    super.onResume();

    // 購入できるか判定
    LogUtil.i(TAG, "Starting setup.");
    // Setup runs on every resume, so the inventory query and any pending consume repeat each time
    // the screen returns to the foreground.
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      @Override
      public void onIabSetupFinished(final IabResult result) {
        LogUtil.i(TAG, "Setup finished.");

        // 失敗
        if (!result.isSuccess()) {
          // Setup failure logs, shows a toast and closes the screen.
          complain("Problem setting up in-app billing: " + result);
          setWaitScreen(false);
          Toast.makeText(PtBuyActivity.this, getResources().getString(R.string.dlg_ptbuy_init_error), Toast.LENGTH_SHORT).show();
          finish();
          return;
        }
        // 成功だけど、mHelperがnull
        if (mHelper == null) {
          return;
        }

        // 在庫問い合わせ開始
        LogUtil.i(TAG, "Setup successful. Querying inventory.");
        // All four product ids are queried, so the inventory returns their details for the item
        // rows and their purchases for the owned-coin check.
        final ArrayList<String> skyList = new ArrayList<String>();
        skyList.add(item.COIN_2400.itemName());
        skyList.add(item.COIN_5500.itemName());
        skyList.add(item.COIN_12000.itemName());
        skyList.add(item.COIN_32000.itemName());

        final Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skyList);

        mHelper.queryInventoryAsync(true, skyList, mGotInventoryListener);
      }
    });
    
    /*
     * 以降、Tapjoyのポイント数を取得します。アプリ側で用意したnotifierクラスのgetUpdatePointsメソッドをコールバックします。
     */
    TapjoyConnect.getTapjoyConnectInstance().getTapPoints(tapjoyNotifier);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LogUtil.i(TAG, "Destroying helper.");
    if (mHelper != null) {
      // Setting the field to null afterwards is the signal every billing listener checks before
      // doing any work.
      mHelper.dispose();
      mHelper = null;
    }
  }

  @Override
  protected void onActivityResult(final int requestCode,
      final int resultCode, final Intent data) {
    LogUtil.i(TAG,
        "onActivityResult(" + requestCode + "," + resultCode + ","
            + data);
    // Results arriving after destruction are dropped, because the helper is gone.
    if (mHelper == null) {
      return;
    }
    // Pass on the activity result to the helper for handling
    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
      // not handled, so handle it ourselves (here's where you'd
      // perform any handling of activity results not related to in-app
      // billing...
      super.onActivityResult(requestCode, resultCode, data);
    } else {
      LogUtil.i(TAG, "onActivityResult handled by IABUtil.");
    }
  }

  /**
   * 無料通貨取得ボタン押下時の処理（Tapjoyの広告ページを開く）
   *
   * @param view
   *            View
   */
  public void onFreeButtonClicked(final View view) {
    LogUtil.i(TAG, "Free button clicked. Go to Tapjoy Offers.");
    // Points earned from the offer page reach total through the earned-points notifier registered
    // in onCreate.
    TapjoyConnect.getTapjoyConnectInstance().showOffers();
  }

  /**
   * 2400コイン購入
   *
   * @param view
   *            View
   */
  public void onBuy2400ButtonClicked(final View view) {
    LogUtil.i(TAG, "Buy 2400coin button clicked.");
    buyCoin(item.COIN_2400);
  }

  /**
   * 5500コイン購入
   *
   * @param view
   *            View
   */
  public void onBuy5500ButtonClicked(final View view) {
    LogUtil.i(TAG, "Buy 5500coin button clicked.");
    buyCoin(item.COIN_5500);
  }

  /**
   * 12000コイン購入
   *
   * @param view
   *            View
   */
  public void onBuy12000ButtonClicked(final View view) {
    LogUtil.i(TAG, "Buy 12000coin button clicked.");
    buyCoin(item.COIN_12000);
  }

  public void onBuy32000ButtonClicked(final View view) {
    LogUtil.i(TAG, "Buy 32000coin button clicked.");
    buyCoin(item.COIN_32000);
  }

  /**
   * コインを購入する
   *
   * @param argItem
   *            商品情報
   */
  public void buyCoin(final item argItem) {
    // 購入開始
    LogUtil.i(TAG, argItem.itemName() + "を購入します。");

    // 購入開始状態に設定
    setWaitScreen(true);

    LogUtil.i(TAG, "Launching purchase flow for coin.");

    //ランダムな文字列をpayloadとして渡す
    final String payload = HokutoUtil.createRandomString();

    //payloadを保存（購入結果の検証に使う）
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    final SharedPreferences.Editor prefEditor = sp.edit();
    prefEditor.putString(SharedPreferenceKey.DEVELOPER_PAYLOAD.toString(), payload);
    // commit writes synchronously, so the payload is stored before the purchase flow starts. Each
    // purchase overwrites the previous payload, so a purchase launched earlier no longer matches
    // it.
    prefEditor.commit();
    mHelper.launchPurchaseFlow(PtBuyActivity.this, argItem.itemName(),
        RC_REQUEST, mPurchaseFinishedListener, payload);

  }

  /**
   * 購入情報のDeveloperPayloadが保存済みのpayloadと一致するか検証する
   *
   * @param p
   *            購入情報
   * @return 一致すればtrue
   */
  boolean verifyDeveloperPayload(final Purchase p) {

    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    // Compares against the payload saved by the most recent buyCoin call.
    final String savedPayload = sp.getString(SharedPreferenceKey.DEVELOPER_PAYLOAD.toString(), "");

    if (p.getDeveloperPayload().equals(savedPayload)) {
      LogUtil.i(TAG, "DeveloperPayloadが一致しました。");
      return true;
    } else {
      LogUtil.w(TAG, "DeveloperPayloadが一致しません。");
      return false;
    }
  }

  public void updateUi() {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // Shows the saved balance from Globals rather than the field total; the two agree because
        // every change to total is followed by setCarriedPoint.
        final long point = Globals.getCarriedPoint(PtBuyActivity.this);
        LogUtil.i(TAG, "point： " + point);
        final TextView totalView = (TextView) findViewById(R.id.carried_point);
        totalView.setText(String.valueOf(point));

        LogUtil.d(TAG, "アップデート： " + point);

        // アイテム名と値段の設定
        for (final Map.Entry<String, SkuDetails> e : mSkuMap.entrySet()) {
          if (e.getKey().equals(item.COIN_2400.itemName())) {
            final LinearLayout item1layout = (LinearLayout) findViewById(R.id.item_1);
            final TextView itemName = (TextView) item1layout.findViewById(R.id.item_name);
            itemName.setText(e.getValue().getDescription());
            final Button itemPrice = (Button) item1layout.findViewById(R.id.item_price);
            itemPrice.setText(e.getValue().getPrice());
          } else if (e.getKey().equals(item.COIN_5500.itemName())) {
            final LinearLayout item2layout = (LinearLayout) findViewById(R.id.item_2);
            final TextView itemName = (TextView) item2layout.findViewById(R.id.item_name);
            itemName.setText(e.getValue().getDescription());
            final Button itemPrice = (Button) item2layout.findViewById(R.id.item_price);
            itemPrice.setText(e.getValue().getPrice());
          } else if (e.getKey().equals(item.COIN_12000.itemName())) {
            final LinearLayout item3layout = (LinearLayout) findViewById(R.id.item_3);
            final TextView itemName = (TextView) item3layout.findViewById(R.id.item_name);
            itemName.setText(e.getValue().getDescription());
            final Button itemPrice = (Button) item3layout.findViewById(R.id.item_price);
            itemPrice.setText(e.getValue().getPrice());
          } else if (e.getKey().equals(item.COIN_32000.itemName())) {
            final LinearLayout item4layout = (LinearLayout) findViewById(R.id.item_4);
            final TextView itemName = (TextView) item4layout.findViewById(R.id.item_name);
            itemName.setText(e.getValue().getDescription());
            final Button itemPrice = (Button) item4layout.findViewById(R.id.item_price);
            itemPrice.setText(e.getValue().getPrice());
          }
        }
      }
    });
  }

  // エラーをログに出力する
  void complain(final String message) {
    // Logs only and shows nothing to the user.
    LogUtil.e(TAG, "**** Hokuto Error: " + message);
  }

  void alert(final String message) {
    final AlertDialog.Builder bld = new AlertDialog.Builder(this);
    bld.setMessage(message);
    // The single OK button has no listener, so pressing it only closes the dialog.
    bld.setNeutralButton(getResources().getString(R.string.dlg_ok), null);
    LogUtil.i(TAG, "Showing alert dialog: " + message);
    bld.create().show();
  }

  /** 所持しているコイン枚数の初期化 */
  private void init() {
    total = Globals.getCarriedPoint(PtBuyActivity.this);
  }

  /**
   * Enables or disables the "please wait" screen.
   */
  void setWaitScreen(final boolean set) {
    // Exactly one of main_page and wait_page is visible: true shows the wait page and hides the
    // main content.
    findViewById(R.id.main_page).setVisibility(set ? View.GONE : View.VISIBLE);
    findViewById(R.id.wait_page).setVisibility(set ? View.VISIBLE : View.GONE);
  }
}
