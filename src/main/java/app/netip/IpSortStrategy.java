/*
 * Builds the ordered list of IP items to try from network, history, config and hardcoded pools,
 * plus optional high-priority items. The constructor splits history records into failed items and
 * successful ones, copying the successful ones with source HISTORY. buildSortedList drops failed
 * items from the pools, samples each pool by the counts in IpConfig, puts high-priority items
 * first, and removes unavailable and duplicate entries. It also edits the config, hardcode and
 * high-priority lists given to the constructor in place, and its output order varies between calls
 * because it shuffles with a shared SecureRandom.
 */
package app.netip;

import com.heytap.welsaria.ip.model.IPRecord;
import com.heytap.welsaria.ip.model.IPSourceType;
import com.heytap.welsaria.ip.model.IPItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.iplist.IpConfig;
import app.iplist.IpManager;

import app.log3.Logger2;

import net.alletec.ProbeResult;

import util.functional.Consumer2;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * A strategy to sort ip item list.
 */
public class IpSortStrategy {
	public static final String TAG = "IPSortStrategy";

	public static final int NETWORK_LIMIT = 6;
	public static final int CONFIG_LIMIT = 3;
	public static final int HISTORY_LIMIT = 1;
	public static final int HARDCODE_LIMIT = 3;

	public static final int MIN_SUCCESS = 1;

	public static final int MIN_RETRY = 1;

	public static final long ONE_HOUR_MS = 60 * 60 * 1000L;
	public static final long TEN_MINUTES_MS = 10 * 60 * 1000L;

	public static final long ONE_DAY_MS = 24 * 60 * 60 * 1000L;
	public static final int TEN_MINUTES_INT_MS = 10 * 60 * 1000;

	/**
	 * Items whose history record isMarkFail flags under the configured limits; removeFailed strips
	 * every item equal to one of these from a pool.
	 */
	public final List<IPItem> failedIps;
	/**
	 * Because this is a set, repeated successful history entries that IPItem treats as equal
	 * collapse into one.
	 */
	public final LinkedHashSet<IPItem> successIps;

	public final IpConfig settings;

	public final List<IPItem> networkIps;
	public final List<IPItem> configIps;
	public final List<IPItem> hardcodeIps;
	public final List<IPItem> highPriorityIps;

	public static final Random SECURE_RANDOM = new SecureRandom();

	public static long oneDayExpiry() {
		return IpConfig.getRefreshInterval(ONE_DAY_MS);
	}

	/**
	 * @param happyDomainIps high priority items, may be null
	 */
	public IpSortStrategy(
			@Nullable List<IPItem> happyDomainIps,
			@NonNull List<IPItem> networkIps,
			@NonNull List<IPItem> configIps,
			@NonNull List<IPItem> hardcodeIps,
			@NonNull List<IPRecord> ipHistoryList,
			@NonNull IpConfig settings) {
		this.highPriorityIps = happyDomainIps;
		this.networkIps = networkIps;
		this.configIps = configIps;
		this.hardcodeIps = hardcodeIps;
		this.settings = settings;

		this.failedIps = new ArrayList<>();
		this.successIps = new LinkedHashSet<>();

		// Unavailable items count as neither failed nor successful, and a fail mark wins over a
		// success flag because of the continue.
		for (IPRecord ipRecord : ipHistoryList) {
			IPItem item = ipRecord.getItem();
			if (!item.isAvailable()) {
				continue;
			}
			if (ipRecord.isMarkFail(settings.maxFailCount, settings.maxConsecutiveFailCount)) {
				failedIps.add(item);
				continue;
			}

			if (ipRecord.isSuccess()) {
				// The copy keeps host, ip and port but carries HISTORY as its source type.
				successIps.add(new IPItem(item.getHost(), item.getIp(), item.getPort(), IPSourceType.HISTORY));
			}
		}
	}

	/**
	 * Copies data, shuffles the copy and returns a view of its first min(count, size) elements,
	 * leaving the source untouched; e.g. count 3 over 5 items yields 3 random ones. A count of 0
	 * or less, or empty data, yields an empty list.
	 */
	public static <T> Collection<T> randomSample(int count, Collection<T> data) {
		int sampleSize = Math.min(count, data.size());
		if (sampleSize <= 0) {
			return Collections.emptyList();
		}

		ArrayList<T> datas = new ArrayList<>(data);
		Collections.shuffle(datas, SECURE_RANDOM);
		return datas.subList(0, sampleSize);
	}

	public final void removeFailed(List<IPItem> list) {
		// Walks backwards so that removing index i does not shift indices still to be visited; the
		// given list is modified in place.
		for (int i = list.size() - 1; i >= 0; i--) {
			IPItem c = list.get(i);
			if (failedIps.contains(c)) {
				list.remove(i);
				Logger2.verboseWithTag(TAG, "remove failed item: " + c);
			}
		}
	}

	/**
	 * Keeps the first occurrence of each available item in one pass. High-priority items sit at
	 * the head, so their copies beat later duplicates from other pools.
	 */
	public final void removeInvalidAndDuplicates(LinkedList<IPItem> list) {
		// remove invalid ip
		// remove duplicate ip
		int size = list.size();
		HashSet<IPItem> ipItemHashSet = new HashSet<>();
		for (Iterator<IPItem> it = list.iterator(); it.hasNext(); ) {
			IPItem c = it.next();
			if (!c.isAvailable()) {
				it.remove();
				Logger2.verboseWithTag(TAG, "remove invalidate " + c);
				continue;
			}

			if (ipItemHashSet.contains(c)) {
				it.remove();
				Logger2.verboseWithTag(TAG, "remove duplicate " + c);
				continue;
			}

			ipItemHashSet.add(c);
		}
	}

	/**
	 * Result order is shuffled high-priority items, then a shuffled mix of sampled network and
	 * history items (the first class), then sampled config and hardcode items (the second class).
	 * The summary goes to logWriter if one is given, otherwise to the verbose log.
	 */
	public List<IPItem> buildSortedList(@Nullable Consumer2<ProbeResult<String>> logWriter) {
		String header = settings.toString() + "\n"
										+ "Source: network(" + networkIps.size()
										+ "),success(" + successIps.size()
										+ "),failure(" + failedIps.size()
										+ "),config(" + configIps.size()
										+ "),hardcode(" + hardcodeIps.size() + ")";
		StringBuilder sb = new StringBuilder();
		sb.append("remove network(");

		LinkedList<IPItem> combine = new LinkedList<>(networkIps);
		removeFailed(combine);
		// E.g. 6 network items with 2 of them failed appends "remove network(2);".
		sb.append(networkIps.size() - combine.size()).append(");");

		combine = new LinkedList<>(randomSample(settings.networkCount, combine));
		// Also reached when networkCount is 0 or less, since randomSample then returns nothing;
		// building continues with the other pools after the flush request.
		if (combine.isEmpty()) {
			IpManager.Holder.getInstance().flushIpList();
			sb.append("network ip invalid;");
		}

		combine.addAll(randomSample(settings.historyCount, successIps));
		// Shuffling after the history items are added mixes them among the network items, so the
		// first class has no fixed source order.
		Collections.shuffle(combine, SECURE_RANDOM);

		int firstCalssCount = combine.size();

		// Added after the shuffle, so these items always follow the first class; removeFailed here
		// edits the constructor's list itself.
		if (settings.cloudCount > 0 && !configIps.isEmpty()) {
			removeFailed(configIps);
			combine.addAll(randomSample(settings.cloudCount, configIps));
		}

		if (settings.backupCount > 0 && !hardcodeIps.isEmpty()) {
			removeFailed(hardcodeIps);
			combine.addAll(randomSample(settings.backupCount, hardcodeIps));
		}

		// E.g. 4 first-class items and 9 items after the config and hardcode steps give
		// secondclass(5).
		int secondTimeClassCount = combine.size() - firstCalssCount;

		if (highPriorityIps != null && !highPriorityIps.isEmpty()) {
			// high priority items are first class, add it on head
			Collections.shuffle(highPriorityIps, SECURE_RANDOM);
			// The caller's list is shuffled in place before being copied to the front.
			combine.addAll(0, highPriorityIps);
			sb.append("highPriority(").append(highPriorityIps.size()).append("),");
		}

		// The counts logged below are taken before this step, so they can exceed what survives it.
		removeInvalidAndDuplicates(combine);

		sb.append("firstclass(")
			.append(firstCalssCount)
			.append("),secondclass(")
			.append(secondTimeClassCount)
			.append("),");

		String desc = header + "\n" + sb;
		if (logWriter != null) {
			// With a writer, the header and the removal notes are passed as separate parts of the
			// result; otherwise they are joined into desc and logged.
			logWriter.accept(ProbeResult.failure("IPSort", header, sb.toString()));
		} else {
			Logger2.verboseWithTag(TAG, desc);
		}
		return combine;
	}
}
