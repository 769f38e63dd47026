/*
 * Queues image download Requests for a pool of three daemon worker threads. Each worker takes the
 * best entry, downloads it, records a failed URL and then runs the request's callback. Every
 * Request is wrapped in an Entry with its priority and a rising sequence number, so ties run first
 * in, first out. getInstance creates the one Channel lazily, and its threads live as long as the
 * process.
 */
package jp.co.evvatec.hokutonobooth.select_photo.facebook.url_image_view;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs image Requests on a few worker threads, higher priority first and in arrival order within
 * a priority. A request still waiting can be taken back. URLs whose download failed are
 * remembered, so a view bound to one again shows the no-image without downloading.
 */
public final class Channel {
	/**
	 * Only HIGH exists, so every entry has the same priority and the sequence number alone decides
	 * the order.
	 */
	public enum Priority {
		HIGH,
	}

	private static final int WORKER_COUNT = 3;
	private static Channel instance;

	private final PriorityBlockingQueue<Entry> queue = new PriorityBlockingQueue<Entry>();
	private final AtomicLong sequence = new AtomicLong();
	private final Set<String> errorUrls = Collections.synchronizedSet(new HashSet<String>());

	private static final class Entry implements Comparable<Entry> {
		final Request request;
		final Priority priority;
		final long order;

		Entry(Request request, Priority priority, long order) {
			this.request = request;
			this.priority = priority;
			this.order = order;
		}

		@Override
		public int compareTo(Entry other) {
			final int c = priority.compareTo(other.priority);
			// PriorityBlockingQueue gives no order among equal elements, so the sequence number
			// breaks ties: two HIGH entries with order 4 and 5 run 4 first.
			return c != 0 ? c : Long.compare(order, other.order);
		}
	}

	private Channel() {
		for (int i = 0; i < WORKER_COUNT; i++) {
			final Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							final Request request = queue.take().request;
							// The failed URL is added before the callback runs, so a callback that
							// calls hasErrorUrl already sees the failure.
							if (!request.load()) {
								errorUrls.add(request.getUrl());
							}
							request.runRunnable();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}, "UrlImageView-Channel-" + i);
			// Daemon threads do not keep the process alive; an interrupt is the only way a worker
			// loop ends.
			worker.setDaemon(true);
			worker.start();
		}
	}

	public static synchronized Channel getInstance() {
		if (instance == null) {
			instance = new Channel();
		}
		return instance;
	}

	public void putRequest(final Request request, final Priority priority) {
		queue.put(new Entry(request, priority, sequence.getAndIncrement()));
	}

	/** Returns true when the request was still waiting and is now dropped. */
	public boolean removeRequest(final Request request) {
		// Matches by identity, not equals; a worker may take the entry between the scan and the
		// remove, and then remove returns false.
		for (Entry entry : queue) {
			if (entry.request == request) {
				return queue.remove(entry);
			}
		}
		return false;
	}

	public boolean hasErrorUrl(final String url) {
		return errorUrls.contains(url);
	}
}
