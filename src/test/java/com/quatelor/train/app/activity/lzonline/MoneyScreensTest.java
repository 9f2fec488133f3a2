/*
 * Drives the rebate and cash-out screens against the test portal. Each test first signs a new
 * phone number in from the "me" tab and waits until the tab shows the balance. The rebate test
 * switches the list's tabs and reads rows through rows and rowText, which skip header and footer
 * views. The cash-out test keeps the cash screen's controller so it can pause that screen while
 * each child screen is in front and resume it afterwards. It then checks binding the account, the
 * SMS-checked change of account, the withdrawal and the records list. Each check that depends on a
 * portal reply is polled with waitFor rather than asserted at once.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.AccountFlows.app;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.endCountdowns;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.meTab;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.newSmsCode;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.open;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.signInBySms;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.started;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.tap;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.type;
import static com.quatelor.train.app.activity.lzonline.AccountFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * Rebates and cash-out, from the "me" tab: the rebate list's tabs; binding the real name and an
 * Alipay account, changing it after an SMS check of the phone, withdrawing the balance, and the
 * withdrawal in the records. A new member's portal account holds a 10.00 rebate.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyScreensTest {

    @Before
    public void setUp() {
        // Started before every test, because each test signs in and reads rebates from it.
        TestPortal.start();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this even when a test fails, so countdowns a test leaves running are ended
        // before the next test builds its screens.
        endCountdowns();
    }

    /** Signs in from the "me" tab and waits for it to show the rebate balance. */
    private static TrainOnMeNewFragment signedInMeTab(String phone) throws Exception {
        // The tab is taken before signing in, so the balance check below reads the fragment that
        // was on screen during the sign-in.
        TrainOnMeNewFragment me = meTab();
        signInBySms(phone);
        final TextView balance = (TextView) me.getView().findViewById(R.id.mine_balancetext);
        // The balance is polled, not asserted: it only changes once the portal's answer has
        // reached the tab, and both tests rely on the full 10.00 being there.
        waitFor("balance shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "10.00".equals(balance.getText().toString());
            }
        });
        return me;
    }

    private static int rows(ListView list) {
        // A missing adapter counts as 0, so a wait can poll before the list is filled. Headers and
        // footers are subtracted: an adapter count of 3 with one header and one footer gives 1
        // data row.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String rowText(ListView list, int row, int id) {
        // Data row 0 is adapter position 0 plus the header count, so with one header it is
        // position 1. A null convertView makes the adapter build a fresh row, so the text comes
        // from the data and not from a recycled view.
        View item = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void rebateTabsShowEachStatus() throws Exception {
        TrainOnMeNewFragment me = signedInMeTab("13912340021");
        tap(me, R.id.mine_myrebateBtn);
        TrainOnlineMyRebateActivity rebates = open(TrainOnlineMyRebateActivity.class,
                started(TrainOnlineMyRebateActivity.class));
        final ListView all = (ListView) rebates.findViewById(R.id.myrebate_allListView);
        final ListView returned = (ListView) rebates.findViewById(R.id.myrebate_returnListView);
        final ViewGroup pendTab = (ViewGroup) rebates.findViewById(R.id.myrebate_pendLayout);
        waitFor("all tabs loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pending tab has no list to count, so the wait is on its layout gaining more
                // than its first child; the later check finds the empty-orders text inside it.
                return rows(all) == 1 && rows(returned) == 1 && pendTab.getChildCount() > 1;
            }
        });
        assertEquals(View.VISIBLE, rebates.findViewById(R.id.myrebate_allLayout).getVisibility());
        assertEquals("新用户返利：", rowText(all, 0, R.id.myrebate_item_titleTV));
        assertEquals("10.00元", rowText(all, 0, R.id.myrebate_item_priceTV));

        tap(rebates, R.id.myrebate_pendorderBtn);
        // Each tab button shows its own layout and hides the others; the all-rebates layout goes
        // to GONE here.
        assertEquals(View.VISIBLE, pendTab.getVisibility());
        assertEquals(View.GONE, rebates.findViewById(R.id.myrebate_allLayout).getVisibility());
        assertEquals("您还没有订单，快去逛逛吧", ((TextView) pendTab.findViewById(R.id.exceptionTV)).getText().toString());

        tap(rebates, R.id.myrebate_returnorderBtn);
        assertEquals(View.VISIBLE, rebates.findViewById(R.id.myrebate_returnLayout).getVisibility());
        assertEquals("已返利", rowText(returned, 0, R.id.myrebate_item_statusTV));
    }

    @Test
    public void cashOutToABoundAlipayAccountIsInTheRecords() throws Exception {
        final String phone = "13912340022";
        TrainOnMeNewFragment me = signedInMeTab(phone);
        tap(me, R.id.mine_getbalanceBtn);
        // Built with its own controller instead of open(...), so this screen can be paused and
        // resumed while the bind and phone-check screens are in front.
        ActivityController<TrainOnlineCashActivity> cashScreen = Robolectric.buildActivity(
                TrainOnlineCashActivity.class, started(TrainOnlineCashActivity.class)).setup();
        final TrainOnlineCashActivity cash = cashScreen.get();
        assertEquals("10.00元", ((TextView) cash.findViewById(R.id.cash_balanceTV)).getText().toString());
        // A visible add button means the portal answered that this member has no account bound
        // yet.
        waitFor("no account bound", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cash.findViewById(R.id.cash_addalipayBtn).getVisibility() == View.VISIBLE;
            }
        });

        // real name and ID number first, then the account
        tap(cash, R.id.cash_addalipayBtn);
        // Paused while the bind screens are in front, as a covered screen would be; the resume
        // after binding is what the wait for the shown account follows.
        cashScreen.pause();
        TrainOnlineBindPersonalActivity personal = open(TrainOnlineBindPersonalActivity.class,
                started(TrainOnlineBindPersonalActivity.class));
        type(personal, R.id.trainonline_realNameET, "张三");
        type(personal, R.id.trainonline_idnumberET, "11010119900101123X");
        tap(personal, R.id.trainonline_bindpersonalBtn);
        Intent toAlipay = started(TrainOnlineBindAlipayActivity.class);
        // The personal-info screen passes the real name on to the Alipay screen as the accountName
        // extra.
        assertEquals("张三", toAlipay.getStringExtra("accountName"));
        bindAlipay(toAlipay, "zhangsan@example.com");
        cashScreen.resume();
        final TextView account = (TextView) cash.findViewById(R.id.cash_alipayAccountTV);
        waitFor("account shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "zhangsan@example.com".equals(account.getText().toString());
            }
        });
        assertEquals("张三", ((TextView) cash.findViewById(R.id.cash_accountNameTV)).getText().toString());

        // changing the account asks for a code sent to the member's phone
        tap(cash, R.id.cash_alipayLayout);
        cashScreen.pause();
        TrainOnlineCashValidPhoneActivity check = open(TrainOnlineCashValidPhoneActivity.class,
                started(TrainOnlineCashValidPhoneActivity.class));
        // The phone 13912340022 is shown with its first three and last four digits kept and the
        // middle four masked.
        assertEquals("请验证您的手机号码：139****0022",
                ((TextView) check.findViewById(R.id.validphoneTV)).getText().toString());
        // The code sent at sign-in is read first, so newSmsCode can be handed the old code and
        // give back the one this check sends.
        String before = PortalServer.state().lastSmsCode(phone);
        tap(check, R.id.cashvaliphone_CodeBtn);
        type(check, R.id.cashvaliphone_CodeET, newSmsCode(phone, before));
        tap(check, R.id.cashvaliphone_sureBtn);
        bindAlipay(started(TrainOnlineBindAlipayActivity.class), "zs@example.com");
        cashScreen.resume();
        waitFor("new account shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "zs@example.com".equals(account.getText().toString());
            }
        });

        tap(cash, R.id.trainonline_cashSubmitBtn);
        // Withdrawing the whole balance of 10.00 leaves 0.00元, so that text marks that the portal
        // accepted the withdrawal.
        waitFor("withdrawn", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0.00元".equals(((TextView) cash.findViewById(R.id.cash_balanceTV)).getText().toString());
            }
        });
        Dialog done = ShadowDialog.getLatestDialog();
        // The dialog shown after the withdrawal names the account the money goes to, which must be
        // the changed one.
        assertTrue(((TextView) done.getWindow().findViewById(R.id.dialogs_btn_Message_show)).getText().toString()
                .contains("zs@example.com"));

        // nothing in the app builds an Intent for the records screen: opened by its name
        DrawRecordActivity records = open(DrawRecordActivity.class, new Intent(app(), DrawRecordActivity.class));
        final ListView list = (ListView) records.findViewById(R.id.draw_record_listview);
        waitFor("record listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 1;
            }
        });
        // The single record is the full 10.00 and still under review.
        assertEquals("10.00", rowText(list, 0, R.id.draw_record_item_moneyTV));
        assertEquals("审核中", rowText(list, 0, R.id.draw_record_item_statusTV));
    }

    /**
     * Opens the Alipay bind screen from the given intent, enters the account and confirms it. The
     * screen finishing itself is taken as the sign that the portal accepted the binding.
     */
    private static void bindAlipay(Intent intent, String account) throws Exception {
        final TrainOnlineBindAlipayActivity alipay = open(TrainOnlineBindAlipayActivity.class, intent);
        type(alipay, R.id.bindalipay_accountET, account);
        tap(alipay, R.id.bindAlipay_sureBtn);
        waitFor("account bound", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alipay.isFinishing();
            }
        });
    }
}
