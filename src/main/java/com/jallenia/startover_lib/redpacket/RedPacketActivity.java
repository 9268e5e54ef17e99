/*
 * Runs a seven-day sign-in red packet screen whose state all comes from SignManager. onCreate
 * picks the layout and wires the marquee, history list and click listeners. onResume redraws every
 * view through refreshViews and, on the first resume only, claims a reward if the final sign's
 * count is below 10. A claim records the reward, redraws, and shows a dialog whose dismissal calls
 * claimReward again, so claims repeat until that count is exactly 10. On day 7 of the cycle,
 * handler message 110 re-posts itself each second to tick a countdown to midnight, and finish
 * reports the RED_PACKET task as done.
 */
package com.jallenia.startover_lib.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jallenia.startover_lib.R;
import com.jallenia.startover_lib.base.StartoverBaseActivity;
import com.jallenia.startover_lib.repository.bean.RedPacketMarqueeModel;
import com.jallenia.startover_lib.repository.bean.RewardHistoryModel;
import com.jallenia.startover_lib.repository.bean.SignBean;
import com.jallenia.startover_lib.taskchain.TaskType;
import com.gyf.immersionbar.ImmersionBar;
import com.stx.xmarqueeview.XMarqueeView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import unnamed.ExitRetainDialog;
import unnamed.LogUtils;
import unnamed.RedPacketMarqueeAdapter;
import unnamed.RewardDialog;
import unnamed.RewardHelper;
import unnamed.RewardHistoryAdapter;
import unnamed.SignManager;
import unnamed.StartoverLib;
import unnamed.TaskChainManager;
import unnamed.TimeUtils;
import unnamed.ViewClickUtils;
import unnamed.WithdrawDialog;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.SourceDebugExtension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension({"SMAP\nRedPacketActivity.kt\nKotlin\n*S Kotlin\n*F\n+ 1 RedPacketActivity.kt\ncom/cssq/startover_lib/redpacket/RedPacketActivity\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,448:1\n1855#2,2:449\n*S KotlinDebug\n*F\n+ 1 RedPacketActivity.kt\ncom/cssq/startover_lib/redpacket/RedPacketActivity\n*L\n393#1:449,2\n*E\n"})
public final class RedPacketActivity extends StartoverBaseActivity {
    // Assigned in onCreate. refreshViews dereferences it with no null check, so refreshViews must
    // only run after onCreate, as it does from onResume and claimReward.
    public RewardHistoryAdapter rewardAdapter;
    // Set to true before the automatic claim in onResume runs, so later resumes of the same
    // instance skip that claim.
    public boolean autoPopupShown;
    // Epoch milliseconds of the final sign's date, stored by updateCountdown when its indexDate is
    // 7. handleCountdownMessage compares it by calendar day, not by exact time.
    public long expireTime;
    @NotNull
    public List<RewardHistoryModel> rewardHistory = new ArrayList<>();
    // Fixed entries for the marquee, each an avatar drawable, a line of text and a relative-time
    // label. They are passed as they stand to RedPacketMarqueeAdapter in onCreate.
    @NotNull
    public final List<RedPacketMarqueeModel> marqueeItems = CollectionsKt.listOf(new RedPacketMarqueeModel[]{new RedPacketMarqueeModel(R.drawable.ic_avatar_1, "下雨不打伞轻松提现了", "5天前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_2, "紫苏田螺轻松提现了", "7天前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_3, "cf火麒麟轻松提现了", "8天前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_4, "怒焰暴龙兽轻松提现了", "9天前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_5, "和和气气轻松提现了", "10天前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_6, "平安是福轻松提现了", "10天前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_7, "猪八戒轻松提现了", "10天前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_8, "常住民轻松提现了", "5天前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_9, "熬夜冠军轻松提现了", "7天前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_10, "倒霉熊轻松提现了", "8天前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_11, "抬头45°轻松提现了", "31分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_12, "西洲轻松提现了", "33分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_13, "意中人轻松提现了", "47分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_14, "帅的被人砍轻松提现了", "45分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_15, "独立日轻松提现了", "16分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_16, "独立的猫轻松提现了", "24分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_17, "幸福一辈子轻松提现了", "35分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_18, "聪慧轻松提现了", "30分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_19, "体贴温柔轻松提现了", "29分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_20, "瓜子轻松提现了", "25分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_21, "定义的风轻松提现了", "54分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_22, "美腻仙女轻松提现了", "55分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_23, "一眼万年轻松提现了", "59分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_24, "枫叶轻松提现了", "55分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_25, "冷轻松提现了", "15分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_26, "金东轻松提现了", "44分钟前"), new RedPacketMarqueeModel(R.drawable.ic_avatar_27, "好吃鬼轻松提现了", "12分钟前")});
    // Tied to the main looper, so countdown ticks run on the UI thread and may touch views
    // directly.
    @NotNull
    public final Handler handler;

    public RedPacketActivity() {
        // The callback returns false, so after it runs the Handler's own handleMessage is still
        // called.
        handler = new Handler(Looper.getMainLooper(), message -> {
            return handleCountdownMessage(this, message);
        });
    }

    // Bound to btn_used_up only by updateSignCount, once the final sign's count has reached 10.
    public static final void onUsedUpClick(RedPacketActivity activity, View view) {
        Toast.makeText(activity, "当天赚钱机会已经用光咯~", Toast.LENGTH_SHORT).show();
    }

    public static final void onBackClick(RedPacketActivity activity, View view) {
        // Goes through onBackPressed, so the back arrow gets the same retain-dialog check as the
        // system back key.
        activity.onBackPressed();
    }

    public static final void onRuleClick(RedPacketActivity activity, View view) {
        activity.startActivity(new Intent(activity, RedPacketRuleActivity.class));
    }

    // Computes the dialog amounts the same way onBackPressed does. baseReward comes from
    // getReward, extraReward from the final sign's awardSize, and remainder is 100 minus that, so
    // an awardSize of 37.5 gives 62.5. If there is no final sign, or getReward gives 0, or the
    // count is 10 or more, all three values stay 0.
    public static final void onWithdrawClick(RedPacketActivity activity, View view) {
        SignManager that = SignManager.INSTANCE;
        ArrayList<SignBean> signList = that.getSignList();
        SignBean finalSign = that.getFinalSign(signList);
        double extraReward = 0.0;
        double baseReward = 0.0;
        double remainder = 0.0;
        if (finalSign != null) {
            baseReward = that.getReward(signList);
            if (baseReward != 0.0 && finalSign.getSignCount() < 10) {
                extraReward = finalSign.getAwardSize();
                remainder = 100.0 - extraReward;
            } else {
                baseReward = 0.0;
            }
        }
        // Dismissing the withdraw dialog starts a claim through onRewardDismissed.
        WithdrawDialog.Companion.show(activity, baseReward, extraReward, remainder, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                onDismissed();
                return Unit.INSTANCE;
            }

            public final void onDismissed() {
                RedPacketActivity.onRewardDismissed(activity);
            }
        });
    }

    // Acts only on message 110 and ignores any other. It always returns false, so the Handler's
    // default handleMessage also runs.
    public static final boolean handleCountdownMessage(RedPacketActivity activity, Message message) {
        if (message.what == 110)
        {
            // The day check below uses SignManager's calendar, while the countdown text is worked
            // out from the device clock.
            Calendar currentDate = SignManager.INSTANCE.getCurrentCalendar();
            Calendar nowCalendar = Calendar.getInstance();
            Calendar tempCalendar = Calendar.getInstance();
            tempCalendar.clear();
            // clear() runs first so the millisecond is also zero, making this exactly local
            // midnight today.
            tempCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            // Counts toward the next midnight field by field, starting from local midnight today.
            // Example: at 22:15:30.200 this gives hours 1, minutes 44, seconds 29 and milliseconds
            // 800. A millisecond of 0 gives 1000, which Calendar.add carries into the next second.
            int hours = Math.max(23 - nowCalendar.get(Calendar.HOUR_OF_DAY), 0);
            tempCalendar.add(Calendar.HOUR,hours);
            int minutes = Math.max(59 - nowCalendar.get(Calendar.MINUTE), 0);
            tempCalendar.add(Calendar.MINUTE,minutes);
            int seconds = Math.max(59 - nowCalendar.get(Calendar.SECOND), 0);
            tempCalendar.add(Calendar.SECOND,seconds);
            int milliseconds = Math.max(1000 - nowCalendar.get(Calendar.MILLISECOND), 0);
            tempCalendar.add(Calendar.MILLISECOND,milliseconds);

            LogUtils.INSTANCE.log("当前倒计时：" + hours + ":" + minutes + ":" + seconds + ":" + milliseconds);

            // The countdown keeps ticking only while expireTime falls on the same year, month and
            // day as SignManager's current date.
            Calendar expireCalendar = Calendar.getInstance();
            expireCalendar.setTime(new Date(activity.expireTime));
            if (expireCalendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) && expireCalendar.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) && expireCalendar.get(Calendar.DAY_OF_MONTH) == currentDate.get(Calendar.DAY_OF_MONTH)) {
                TextView textView = activity.findViewById(R.id.tv_countdown);
                if (textView != null) {
                    // formatCountdown receives the epoch milliseconds of the coming midnight, as
                    // built above.
                    String format = String.format("%s后现金失效", TimeUtils.INSTANCE.formatCountdown(tempCalendar.getTime().getTime()));
                    textView.setText(format);
                }

                // Re-posting here keeps the one-second loop alive. The else branch never re-posts,
                // so the loop stops once the day no longer matches.
                activity.scheduleCountdown();
            }
            else {
                TextView textView2 = activity.findViewById(R.id.tv_countdown);
                if (textView2 != null) {
                    textView2.setText("现金已失效");
                }
            }
        }
        return false;
    }

    public static final void onRewardDismissed(RedPacketActivity activity) {
        // Shared entry point for every dialog dismissal and for the receive button's callback.
        // Each one leads to claimReward.
        activity.claimReward();
    }

    public final void updateProgress() {
        SignManager that = SignManager.INSTANCE;
        double totalMoney = that.getTotalMoney();

        ProgressBar progressBar = this.findViewById(R.id.progress_bar);
        if (progressBar != null) {
            // Casting truncates the total, so 37.9 draws as 37.
            progressBar.setProgress((int) totalMoney);
        }

        TextView textView = this.findViewById(R.id.tv_withdraw_tip);
        if (textView != null) {
            // The tip shows how far the total is from 100. A total of 99.2 asks formatMoney for
            // 0.8.
            textView.setText("仅差" + that.formatMoney(100.0 - totalMoney) + "即可提现！");
        }
    }

    // Redraws each sign-in entry through updateSignDay, in list order.
    public final void updateSignViews() {
        SignManager that = SignManager.INSTANCE;
        ArrayList<SignBean> signList = that.getSignList();
        Iterator<SignBean> iterator = signList.iterator();
        while (iterator.hasNext()) {
            SignBean element = iterator.next();
            updateSignDay(element);
        }
    }

    // Chooses between three cases. With no final sign it shows the sign-in-expired text. With an
    // indexDate of 7 it stores expireTime and starts the per-second tick. Otherwise it shows 7
    // minus indexDate days left, so indexDate 3 shows 4.
    public final void updateCountdown()
    {
        SignManager that = SignManager.INSTANCE;
        ArrayList signList = that.getSignList();
        SignBean finalSign = that.getFinalSign(signList);

        if (finalSign != null)
        {
            if (finalSign.getIndexDate() == 7) {
                expireTime = finalSign.getDate();

                // Handled right away on the main looper by handleCountdownMessage, which then
                // keeps re-posting while the day still matches.
                handler.sendEmptyMessage(110);

            } else {
                TextView textView = findViewById(R.id.tv_countdown);
                if (textView != null) {
                    String format = String.format("%s天后现金失效", 7 - finalSign.getIndexDate());
                    textView.setText(format);
                }
            }
        } else {
            TextView textView2 = findViewById(R.id.tv_countdown);
            if (textView2 != null) {
                textView2.setText("签到时间已过期");
            }
        }
    }

    // Maps indexDate 1 to 7 onto layout_day1 through layout_day7. A signed entry gets its day view
    // selected, the signed icon and the signed text. An unsigned entry only has its day view
    // deselected, so its icon and text are left as they were.
    public final void updateSignDay(SignBean signDaysModel)
    {
        boolean isSign = signDaysModel.isSign();
        boolean isToday = false;
        //签到图片
        if (isSign) {
            // An indexDate outside 1 to 7 matches no case here, yet the entry still reaches
            // bindSignDay below.
            switch (signDaysModel.getIndexDate()) {
                case 1:
                    View view = findViewById(R.id.layout_day1);
                    if (view != null)
                    {
                        view.setSelected(true);
                    }
                    ImageView imageView1 = findViewById(R.id.iv_day1);
                    if (imageView1 != null)
                    {
                        imageView1.setImageResource(R.drawable.ic_signed);
                    }

                    TextView texView = findViewById(R.id.tv_day1);
                    if (texView != null)
                    {
                        texView.setText("已签");
                    }

                    break;
                case 2:
                    View view1 = findViewById(R.id.layout_day2);
                    if (view1 != null) {
                        view1.setSelected(true);
                    }

                    ImageView imageView2 = findViewById(R.id.iv_day2);
                    if (imageView2 != null) {
                        imageView2.setImageResource(R.drawable.ic_signed);
                    }

                    TextView texView2 = findViewById(R.id.tv_day2);
                    if (texView2 != null) {
                        texView2.setText("已签");
                    }
                    break;

                case 3:
                    View view2 = findViewById(R.id.layout_day3);
                    if (view2 != null) {
                        view2.setSelected(true);
                    }

                    ImageView imageView3 = findViewById(R.id.iv_day3);
                    if (imageView3 != null) {
                        imageView3.setImageResource(R.drawable.ic_signed);
                    }

                    TextView texView3 = findViewById(R.id.tv_day3);
                    if (texView3 != null) {
                        texView3.setText("已签");
                    }
                    break;

                case 4:
                    View view3 = findViewById(R.id.layout_day4);
                    if (view3 != null) {
                        view3.setSelected(true);
                    }

                    ImageView imageView4 = findViewById(R.id.iv_day4);
                    if (imageView4 != null) {
                        imageView4.setImageResource(R.drawable.ic_signed);
                    }

                    TextView texView4 = findViewById(R.id.tv_day4);
                    if (texView4 != null) {
                        texView4.setText("已签");
                    }
                    break;

                case 5:
                    View view4 = findViewById(R.id.layout_day5);
                    if (view4 != null) {
                        view4.setSelected(true);
                    }

                    ImageView imageView5 = findViewById(R.id.iv_day5);
                    if (imageView5 != null) {
                        imageView5.setImageResource(R.drawable.ic_signed);
                    }

                    TextView texView5 = findViewById(R.id.tv_day5);
                    if (texView5 != null) {
                        texView5.setText("已签");
                    }
                    break;

                case 6:
                    View view5 =findViewById(R.id.layout_day6);
                    if (view5 != null) {
                        view5.setSelected(true);
                    }

                    ImageView imageView6= findViewById(R.id.iv_day6);
                    if (imageView6 != null) {
                        imageView6.setImageResource(R.drawable.ic_signed);
                    }

                    TextView texView6 = findViewById(R.id.tv_day6);
                    if (texView6 != null) {
                        texView6.setText("已签");
                    }
                    break;

                case 7:
                    View view6= findViewById(R.id.layout_day7);
                    if (view6 != null) {
                        view6.setSelected(true);
                    }

                    ImageView imageView7 = findViewById(R.id.iv_day7);
                    if (imageView7 != null) {
                        imageView7.setImageResource(R.drawable.ic_signed);
                    }

                    TextView texView7 = findViewById(R.id.tv_day7);
                    if (texView7 != null) {
                        texView7.setText("已签");
                    }
                    break;
            }
        } else {
            switch (signDaysModel.getIndexDate()) {
                case 1:
                    View view = findViewById(R.id.layout_day1);
                    if (view != null) {
                        view.setSelected(false);
                    }
                    break;


                case 2:
                    View view1 = findViewById(R.id.layout_day2);
                    if (view1 != null) {
                        view1.setSelected(false);
                    }
                    break;

                case 3:
                    View view2 = findViewById(R.id.layout_day3);
                    if (view2 != null) {
                        view2.setSelected(false);
                    }
                    break;

               case 4:
                    View view3 = findViewById(R.id.layout_day4);
                    if (view3 != null) {
                        view3.setSelected(false);
                    }
                    break;

               case 5:
                    View view4 = findViewById(R.id.layout_day5);
                    if (view4 != null) {
                        view4.setSelected(false);
                    }
                    break;

               case 6:
                    View view5 = findViewById(R.id.layout_day6);
                    if (view5 != null) {
                        view5.setSelected(false);
                    }
                    break;

               case 7:
                    View view6 = findViewById(R.id.layout_day7);
                    if (view6 != null) {
                        view6.setSelected(false);
                    }
                    break;
            }
        }

        Calendar nowCalendar = Calendar.getInstance();
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.clear();
        // Local midnight today. With clear() called first, the millisecond field is also zero.
        tempCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // An entry counts as today only if its stored date equals these midnight milliseconds
        // exactly.
        isToday = signDaysModel.getDate() == tempCalendar.getTime().getTime();

        int day = signDaysModel.getIndexDate();
        // layout_day7 is looked up only to reach the root view. If the layout lacks it,
        // bindSignDay is skipped for every day.
        View dayView = findViewById(R.id.layout_day7);
            if (dayView == null) {
                return;
            }
            // Lets the library-level UI hook restyle the day, given the root view, the index and
            // both flags.
            StartoverLib.Companion.getRedPacketUi().bindSignDay(dayView.getRootView(), day, isToday, isSign);
    }

    // Returns at once only when the count is exactly 10. At any other count it goes on, and the
    // inner check sets baseReward to 0 unless the count is below 10 and getReward gave a nonzero
    // amount.
    public final void claimReward() {
        SignManager that = SignManager.INSTANCE;
        SignBean finalSign = that.getFinalSign(that.getSignList());

        if (finalSign != null && finalSign.getSignCount() == 10) {
            return;
        }
        double baseReward = 0.0;
        double remainder = 0.0;
        double extraReward = 0.0;
        // The sign list is read again here rather than reusing the one read above.
        ArrayList<SignBean> arrayList = that.getSignList();
        SignBean finalSign2 = that.getFinalSign(arrayList);
        if (finalSign2 != null) {
            baseReward = that.getReward(arrayList);
            if (baseReward != 0.0 && finalSign2.getSignCount() < 10) {
                // The reward is added before the loop below, so extraReward sums awardSize over
                // every entry as they stand after this call.
                that.addReward(baseReward, finalSign2, arrayList);
                for (SignBean signBean : arrayList) {
                    extraReward += signBean.getAwardSize();
                }
                // Example: entries whose awardSize sum to 60.5 give a remainder of 39.5.
                remainder = 100.0 - extraReward;
            } else {
                baseReward = 0.0;
            }
        }

        ArrayList<RewardHistoryModel> newList = that.getRewardHistory();
        // A missing history starts a fresh list, so the first claim saves a list with one entry.
        if (newList == null) {
            newList = new ArrayList<>();
        }
        // Floored to the cent, so 0.239 is recorded as 0.23. BigDecimal.valueOf reads the
        // double as written, so a reward of 0.29 is recorded as 0.29.
        newList.add(new RewardHistoryModel(TimeUtils.INSTANCE.getCurrentTime(), BigDecimal.valueOf(baseReward).setScale(2, RoundingMode.FLOOR).doubleValue()));
        // Saved before refreshViews, so the history adapter and totals show this claim.
        that.saveRewardHistory(newList);
        refreshViews();

        // Dismissing the dialog runs claimReward again, which repeats the claim until the count is
        // exactly 10.
        RewardDialog.Companion.show(this, baseReward, extraReward, remainder, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                onDismissed();
                return Unit.INSTANCE;
            }

            public final void onDismissed() {
                RedPacketActivity.onRewardDismissed(RedPacketActivity.this);
            }
        });
    }

    // Runs the helper updates first and then the labels set here. The later tv_sign_count text
    // overwrites the text that updateSignCount set.
    public final void refreshViews() {

        updateCountdown();

        updateSignViews();

        updateProgress();

        updateSignCount();

        TextView textView = this.findViewById(R.id.tv_total_money);
        if (textView != null) {
            SignManager that = SignManager.INSTANCE;
            textView.setText(that.formatMoney(that.getTotalMoney()));
        }


        SignManager that = SignManager.INSTANCE;
        ArrayList<RewardHistoryModel> list = that.getRewardHistory();

        // rewardAdapter must already be set by onCreate at this point.
        this.rewardAdapter.setList(list);

        ArrayList arrayList = that.getSignList();
        if (!arrayList.isEmpty()) {
            if (that.getFinalSign(arrayList) != null) {
                TextView textView2 = this.findViewById(R.id.tv_sign_count);
                if (textView2 != null) {

                    SignBean finalSign1 = that.getFinalSign(arrayList);
                    // Shows the remaining chances, so a count of 3 shows "× 7".
                    textView2.setText("× " + (10 - finalSign1.getSignCount()));
                }
            } else {
                TextView textView3 = this.findViewById(R.id.tv_sign_count);
                if (textView3 != null) {
                    textView3.setText(" × 10");
                }
            }
        } else {
            TextView textView4 = this.findViewById(R.id.tv_sign_count);
            if (textView4 != null) {
                textView4.setText(" × 10");
            }

        }
    }

    public final void scheduleCountdown() {
        // Posts message 110 one second from now. obtainMessage takes a message from the Handler's
        // pool.
        handler.sendMessageDelayed(handler.obtainMessage(110), 1000L);
    }

    @Override
    public void finish() {
        // Reports the task as finished before the activity closes, so every route that ends in
        // finish does it.
        TaskChainManager.Companion.getInstance().finishTask(TaskType.RED_PACKET);

        super.finish();
    }

    public final void initListener() {
        View closeView = this.findViewById(R.id.iv_back);
        if (closeView != null) {
            closeView.setOnClickListener(view -> onBackClick(this, view));
        }

        View rulesView = this.findViewById(R.id.tv_rule);
        if (rulesView != null) {
            rulesView.setOnClickListener(view -> onRuleClick(this, view));
        }

        View give = this.findViewById(R.id.btn_receive);
        if (give != null) {

            // Throttled click: request the reward, then claim it once done
            ViewClickUtils.setOnThrottledClickListener(give, 2000L, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View it) {
                    RedPacketActivity activity = RedPacketActivity.this;
                    RewardHelper.INSTANCE.requestReward(activity, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            RedPacketActivity.onRewardDismissed(activity);
                            return Unit.INSTANCE;
                        }
                    });
                    return Unit.INSTANCE;
                }
            });
        }

        View extractBtn = this.findViewById(R.id.btn_withdraw);
        if (extractBtn != null) {
            extractBtn.setOnClickListener(view -> onWithdrawClick(this, view));
        }
    }

    // Closes right away when there is no final sign or its count is 10 or more. Otherwise it shows
    // the retain dialog, with amounts worked out as in onWithdrawClick. Dismissing that dialog
    // claims a reward instead of leaving, so the activity stays open.
    @Override
    public void onBackPressed() {
        SignManager that = SignManager.INSTANCE;
        SignBean finalSign = that.getFinalSign(that.getSignList());
        if (finalSign != null) {
            int signCount = 10;
            if (signCount <= finalSign.getSignCount()) {
                super.onBackPressed();
                return;
            }
        } else {
            super.onBackPressed();
            return;
        }

        double baseReward = 0.0;
        double minLeftMoney = 0.0;
        double awardSize = 0.0;

        ArrayList<SignBean> signList = that.getSignList();
        SignBean currentSign = that.getFinalSign(signList);
        if (currentSign != null) {
            baseReward = that.getReward(signList);
            if (baseReward != 0.0 && currentSign.getSignCount() < 10) {
                awardSize = currentSign.getAwardSize();
                minLeftMoney = 100.0 - awardSize;
            } else {
                baseReward = 0.0;
            }
        }

        ExitRetainDialog.Companion.show(this, baseReward, awardSize, minLeftMoney, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                onDismissed();
                return Unit.INSTANCE;
            }

            public final void onDismissed() {
                RedPacketActivity.onRewardDismissed(RedPacketActivity.this);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A null or zero layout id from the UI hook falls back to the library's default layout.
        Integer customLayoutId = StartoverLib.Companion.getRedPacketUi().getLayoutId();
        int layoutResId;
        if (customLayoutId != null) {
            layoutResId = customLayoutId;
        } else {
            layoutResId = 0;
        }
        if (layoutResId == 0) {
            layoutResId = R.layout.activity_red_packet;
        }
        setContentView(layoutResId);

        // Light status-bar icons are set up after setContentView, once the window has its content.
        ImmersionBar.with(this).statusBarDarkFont(false).init();

        XMarqueeView xMarqueeView = this.findViewById(R.id.marquee_view);
        if (xMarqueeView != null) {
            xMarqueeView.setAdapter(new RedPacketMarqueeAdapter(this, this.marqueeItems));
        }

        // Created before listeners are bound and before onResume, so refreshViews always finds the
        // adapter set.
        this.rewardAdapter = new RewardHistoryAdapter(this.rewardHistory);
        RecyclerView recyclerView = this.findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            recyclerView.setAdapter(this.rewardAdapter);
        }

        this.initListener();
    }

    @Override
    public void onDestroy() {
        // Drops pending tick messages, so no countdown tick runs after the activity is destroyed.
        this.handler.removeMessages(110);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are redrawn before the automatic claim, so the dialog opens over current data.
        this.refreshViews();

        SignManager that = SignManager.INSTANCE;
        ArrayList arrayList = that.getSignList();
        if (!this.autoPopupShown) {
            this.autoPopupShown = true;
            SignBean finalSign1 = that.getFinalSign(arrayList);
            // Auto-claims only when the final sign's count is below 10, mirroring the early return
            // in claimReward.
            if (finalSign1 != null && 10 > finalSign1.getSignCount()) {
                this.claimReward();
            }
        }
    }

    // Capping with Math.min leaves the check the same as a count of 10 or more. That branch swaps
    // the receive button for the used-up button and hides the count. Below 10 it only sets the
    // count text, e.g. a count of 4 shows "×6", and it does not bring back views hidden earlier.
    public final void updateSignCount() {
        SignManager that = SignManager.INSTANCE;
        ArrayList arrayList = that.getSignList();
        if (arrayList != null) {
            SignBean finalSign = that.getFinalSign(arrayList);
            if (finalSign != null) {
                int maxSignCount = 10;
                if (Math.min(finalSign.getSignCount(), maxSignCount) >= 10) {
                    View used = this.findViewById(R.id.btn_used_up);
                    if (used != null) {
                        used.setVisibility(View.VISIBLE);
                    }

                    View give = this.findViewById(R.id.btn_receive);
                    if (give != null) {
                        // INVISIBLE, so the receive button keeps its space while the used-up
                        // button, made VISIBLE above, takes its place.
                        give.setVisibility(View.INVISIBLE);
                    }

                    View signCountView = this.findViewById(R.id.tv_sign_count);
                    if (signCountView != null) {
                        signCountView.setVisibility(View.INVISIBLE);
                    }

                    View usedButton = this.findViewById(R.id.btn_used_up);
                    if (usedButton != null) {
                        // The toast listener is bound every time this branch runs, replacing the
                        // one bound before.
                        usedButton.setOnClickListener(view -> onUsedUpClick(this, view));
                    }
                } else {
                    TextView signCount = this.findViewById(R.id.tv_sign_count);
                    if (signCount != null) {
                        signCount.setText("×" + (10 - finalSign.getSignCount()));
                    }
                }
            }
        }

    }
}
