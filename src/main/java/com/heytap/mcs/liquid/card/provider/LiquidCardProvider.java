package com.heytap.mcs.liquid.card.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.pantanal.seedling.bean.SeedlingCard;

import androidx.annotation.NonNull;

import app.seedling.SeedlingCardListener;
import card2.CardEventDispatcher;
import liquid.dispatch.LiquidTaskManager;

/**
 * 流体云卡片服务：卡片宿主按清单中的 meta-data（卡片意图的 action 对应的服务 id）找到它，并把卡片的回调交给它.
 * <p>
 * A card's own events go to the task bound to that card through LiquidTaskManager. Subscription
 * changes go to every task through CardEventDispatcher. The added and removed callbacks carry no
 * card; a card's clicks reach their task by trace id through LiquidTransparentActivity instead.
 */
public class LiquidCardProvider extends ContentProvider implements SeedlingCardListener {

    @Override
    public void onCardCreate(@NonNull Context context, @NonNull SeedlingCard card) {
        LiquidTaskManager.getInstance().dispatchCardCreate(card);
    }

    @Override
    public void onCardUpdate(@NonNull Context context, @NonNull SeedlingCard card, @NonNull Bundle bundle) {
        LiquidTaskManager.getInstance().dispatchCardUpdate(card, bundle);
    }

    @Override
    public void onSubscribed(@NonNull Context context, @NonNull SeedlingCard card) {
        CardEventDispatcher.getInstance().dispatch(listener -> listener.onSubscribed(context, card));
    }

    @Override
    public void onUnSubscribed(@NonNull Context context, @NonNull SeedlingCard card) {
        CardEventDispatcher.getInstance().dispatch(listener -> listener.onUnSubscribed(context, card));
    }

    @Override
    public void onShow(@NonNull Context context, @NonNull SeedlingCard card) {
        LiquidTaskManager.getInstance().dispatchCardShow(card);
    }

    @Override
    public void onHide(@NonNull Context context, @NonNull SeedlingCard card) {
        LiquidTaskManager.getInstance().dispatchCardHide(card);
    }

    @Override
    public void onSizeChanged(@NonNull Context context, @NonNull SeedlingCard card, int oldSize, int newSize) {
        LiquidTaskManager.getInstance().dispatchCardSizeChanged(context, card, oldSize, newSize);
    }

    @Override
    public void onDestroy(@NonNull Context context, @NonNull SeedlingCard card) {
        LiquidTaskManager.getInstance().dispatchCardDestroy(card);
    }

    @Override
    public void onCardAdded(String str) {
    }

    @Override
    public void onCardRemoved(String str) {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] args, String order) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
