package com.obdaro.android.mln.features.homescreen.viewmodel;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.app.ui.stream.data.AlertPresenter;
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData;
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.data.PushType;
import com.obdaro.android.mln.features.homescreen.views.utils.listeners.RefreshAlertsListener;
import com.obdaro.mlndata.channels.PushManager;
import com.obdaro.mlndata.channels.PushTopic;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.Category;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

/**
 * The home screen's state, shared by the home activity's fragments: the categories (loaded by
 * the activity before a fragment is shown), the push topics row and the weather tile's visibility.
 * When an alert is there to show, the listening fragment inserts its alert items.
 */
public class HomeScreenViewModel extends ViewModel {
    private final MutableLiveData<ScrollableData> subscriptionsData = new MutableLiveData<>();
    private final Subscription alertsReady;
    private List<Category> categoryList = Collections.emptyList();
    private boolean weatherVisible;
    private WeakReference<RefreshAlertsListener> refreshAlertsListener = new WeakReference<>(null);

    public HomeScreenViewModel() {
        alertsReady = AlertPresenter.Factory.READY.subscribe(id -> {
            RefreshAlertsListener listener = refreshAlertsListener.get();
            if (listener != null) {
                listener.insertAlerts();
            }
        });
    }

    @Override
    protected void onCleared() {
        alertsReady.unsubscribe();
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    /** The push topics row; a new value comes with each {@link #refresh}. */
    public LiveData<ScrollableData> getSubscriptionsData() {
        return subscriptionsData;
    }

    /** What the last {@link #getWeatherVisibility} answered. */
    public boolean isWeatherVisible() {
        return weatherVisible;
    }

    public void setRefreshAlertsListener(RefreshAlertsListener listener) {
        refreshAlertsListener = new WeakReference<>(listener);
    }

    /** The weather tile shows the user's tracked weather channel, so it shows when there is one. */
    public boolean getWeatherVisibility(Context context) {
        weatherVisible = MobileLocalNews.getPushModule().getPushManager().getWeatherManager().getTrackedChannel() != null;
        return weatherVisible;
    }

    /** The push topics row shows when the user can customize alerts. */
    public boolean refreshSubscriptionVisibility(Context context) {
        return PushModule.canCustomizeAlerts(MobileLocalNews.getPushModule(), MobileLocalNews.getWeatherModule());
    }

    /** The news topics and the tracked weather channel, or null when the row is not to show. */
    @Nullable
    public ScrollableData getSubscriptionData(Context context) {
        if (!refreshSubscriptionVisibility(context)) {
            return null;
        }
        PushManager pushManager = MobileLocalNews.getPushModule().getPushManager();
        List<PushTopicData> topics = new ArrayList<>();
        for (PushTopic topic : pushManager.getTopics()) {
            topics.add(new PushTopicData(PushType.NEWS, topic.getId(), topic.getName()));
        }
        WeatherContentChannel channel = pushManager.getWeatherManager().getTrackedChannel();
        if (channel != null) {
            topics.add(new PushTopicData(PushType.WEATHER, channel.getId(), channel.getName()));
        }
        return topics.isEmpty() ? null : new ScrollableData(topics);
    }

    /** On the home screen's return: reloads the alerts and the push topics row. */
    public void refresh(Context context) {
        subscriptionsData.setValue(getSubscriptionData(context));
        RefreshAlertsListener listener = refreshAlertsListener.get();
        if (listener != null) {
            listener.refreshAlerts();
        }
    }
}
