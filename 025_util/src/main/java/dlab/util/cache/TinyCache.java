/*
 * Caches values with age and size limits. Each entry carries the time of its last put; entries
 * older than secondsUntilEviction are dropped lazily by contains and get, or by evict. The fifo
 * queue keeps keys in put order, so when maxSize is exceeded the oldest-put keys are removed
 * first; put, remove and clear update both the map and the queue to keep them in step. When a
 * wipe-out interval is set, the whole cache is cleared once that interval passes.
 * startCyclicEviction schedules this object as a Runnable whose run() calls evict().
 */
package dlab.util.cache;

import dlab.util.arg.Arg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TinyCache<K, V> implements Runnable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Measured in seconds (one hour); NEVER_EVICT (0) turns age-based eviction off.
	 */
	public static final int DEFAULT_EVICTION_TIME = 3600;
	public static final int NEVER_EVICT = 0;

	/**
	 * The timestamp is set only when the entry is built, so age counts from the last put, and a
	 * get does not refresh it.
	 */
	private class Value<E> implements Serializable {

		private static final long serialVersionUID = 1L;

		private Date update;
		private E value;

		public Value(E value) {
			this.setUpdate(new Date());
			this.setValue(value);
		}

		public Date getUpdate() {
			return update;
		}

		public E getValue() {
			return this.value;
		}

		public void setUpdate(Date update) {
			this.update = update;
		}

		public void setValue(E value) {
			this.value = value;
		}
	}

	// ========================================================
	// fields
	// ========================================================

	private int secondsUntilEviction = DEFAULT_EVICTION_TIME;
	/**
	 * Zero means no size limit and no wipe-out respectively.
	 */
	private int maxSize = 0;
	private int secondsUntilWipeOut = 0;
	/**
	 * Starts the first time wipeOut runs with a positive interval, not at construction.
	 */
	private Date lastWipeOut;
	private ScheduledExecutorService scheduler;
	private ConcurrentHashMap<K, Value<V>> cache = new ConcurrentHashMap<K, Value<V>>();
	private ConcurrentLinkedQueue<K> fifo = new ConcurrentLinkedQueue<K>();

	// ========================================================
	// constructors
	// ========================================================

	public TinyCache() {
		super();
	}

	public TinyCache(int secondsUntilEviction) {
		super();
		this.setSecondsUntilEviction(secondsUntilEviction);
	}

	public TinyCache(int secondsUntilEviction, int maxSize) {
		super();
		this.setSecondsUntilEviction(secondsUntilEviction);
		this.setMaxSize(maxSize);
	}

	public TinyCache(int secondsUntilEviction, int maxSize,
			int secondsUntilWipeOut) {
		super();
		this.setSecondsUntilEviction(secondsUntilEviction);
		this.setMaxSize(maxSize);
		this.setSecondsUntilWipeOut(secondsUntilWipeOut);
	}

	// ========================================================
	// public methods
	// ========================================================

	public void clear() {
		this.cache.clear();
		this.fifo.clear();
	}

	public boolean contains(K key) {
		Arg.notNull(key, "key");
		this.evictIfToOld(key);
		return this.cache.containsKey(key);
	}

	/**
	 * Removing keys while looping over the ConcurrentHashMap key set is allowed, because its
	 * iterators are weakly consistent.
	 */
	public void evict() {
		this.wipeOut();
		Set<K> _keys = this.cache.keySet();
		for (K _k : _keys) {
			this.evictIfToOld(_k);
		}
	}

	/**
	 * With 60 seconds, an entry put 61000 ms ago is removed and its value returned; otherwise the
	 * method returns null.
	 */
	protected V evictIfToOld(K key) {
		this.wipeOut();
		long _s = this.getSecondsUntilEviction();
		if (_s > 0) {
			Value<V> _v = this.cache.get(key);
			if (_v != null) {
				long _now = new Date().getTime();
				if (_now - _v.getUpdate().getTime() > _s * 1000) {
					return this.remove(key);
				}
			}
		}
		return null;
	}

	public V get(K key) {
		Arg.notNull(key, "key");
		this.evictIfToOld(key);
		Value<V> _v = this.cache.get(key);
		if (_v != null) {
			return _v.getValue();
		}
		return null;
	}

	public int getMaxSize() {
		return maxSize > 0 ? maxSize : 0;
	}

	public int getSecondsUntilEviction() {
		return this.secondsUntilEviction > 0 ? this.secondsUntilEviction : 0;
	}

	public int getSecondsUntilWipeOut() {
		return this.secondsUntilWipeOut > 0 ? this.secondsUntilWipeOut : 0;
	}

	/**
	 * Copies the values without evicting stale entries first.
	 */
	public Collection<V> getValues() {
		Collection<V> _values = new ArrayList<V>(this.cache.size());
		for (Value<V> _v : this.cache.values()) {
			_values.add(_v.getValue());
		}
		return _values;
	}

	/**
	 * Putting an existing key moves it to the end of the queue. With maxSize 2, putting a, b and
	 * then c polls a and removes it.
	 */
	public void put(K key, V value) {
		Arg.notNull(key, "key");
		Arg.notNull(value, "value");
		this.cache.put(key, new Value<V>(value));
		this.fifo.remove(key);
		this.fifo.add(key);
		if (this.getMaxSize() > 0) {
			while (this.fifo.size() > this.getMaxSize()) {
				K _key = this.fifo.poll();
				if (_key != null) {
					this.remove(_key);
				}
			}
		}
	}

	public V remove(K key) {
		Arg.notNull(key, "key");
		this.fifo.remove(key);
		Value<V> _v = this.cache.remove(key);
		return _v != null ? _v.getValue() : null;
	}

	/**
	 * Restarts the scheduler only if it is running, so a new eviction delay takes effect.
	 */
	private void resetCyclicEviction() {
		if (this.scheduler != null) {
			this.stopCyclicEviction();
			this.startCyclicEviction();
		}
	}

	@Override
	public void run() {
		this.evict();
	}

	public void setMaxSize(int maxSize) {
		Arg.inRange(maxSize, 0, Integer.MAX_VALUE, "maxSize");
		this.maxSize = maxSize;
		if (this.maxSize > 0) {
			while (this.fifo.size() > this.getMaxSize()) {
				K _key = this.fifo.poll();
				if (_key != null) {
					this.remove(_key);
				}
			}
		}
	}

	public void setSecondsUntilEviction(int secondsUntilEviction) {
		Arg.inRange(secondsUntilEviction, 0, Integer.MAX_VALUE,
				"secondsUntilEviction");
		this.secondsUntilEviction = secondsUntilEviction;
		this.evict();
		this.resetCyclicEviction();
	}

	public void setSecondsUntilWipeOut(int secondsUntilWipeOut) {
		Arg.inRange(secondsUntilEviction, 0, Integer.MAX_VALUE,
				"secondsUntilWipeOut");
		this.secondsUntilWipeOut = secondsUntilWipeOut;
		this.wipeOut();
		this.resetCyclicEviction();
	}

	/**
	 * Does nothing if the scheduler is already running or eviction is off. The fixed delay equals
	 * the eviction age, so an unread stale entry can remain for up to about twice that age before
	 * a run removes it.
	 */
	public void startCyclicEviction() {
		if (this.scheduler == null && this.secondsUntilEviction != 0) {
			this.scheduler = Executors.newSingleThreadScheduledExecutor();
			this.scheduler.scheduleWithFixedDelay(this,
					this.secondsUntilEviction, this.secondsUntilEviction,
					TimeUnit.SECONDS);
		}
	}

	/**
	 * shutdown lets a run in progress finish; clearing the field lets startCyclicEviction create a
	 * new scheduler.
	 */
	public void stopCyclicEviction() {
		if (this.scheduler != null) {
			this.scheduler.shutdown();
			this.scheduler = null;
		}
	}

	// ========================================================
	// private methods
	// ========================================================

	private void wipeOut() {
		long _s = this.getSecondsUntilWipeOut();
		if (_s > 0) {
			if (this.lastWipeOut == null) {
				this.lastWipeOut = new Date();
			}
			long _now = new Date().getTime();
			if (_now - this.lastWipeOut.getTime() > _s * 1000) {
				this.clear();
				this.lastWipeOut = new Date();
			}
		}
	}
}
