/*
 * Extends the OAuth library's SimpleOAuthValidator with two checks that run after the inherited
 * ones. First, the message's consumer key must equal the accessor's. Second, each nonce may be
 * used only once per consumer. Nonces are tracked per consumer key in a concurrent map of
 * UsedNonces. Each UsedNonces holds a set of nonce strings for the duplicate check and a queue
 * ordered by timestamp used to expire old entries. A timestamp more than nonceCachePeriodInSec
 * behind the newest one seen for that consumer is refused. Entries older than that window are then
 * dropped, since a replay of them would be refused by timestamp anyway.
 */
package com.ibm.team.repository.service.internal.oauth;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.SimpleOAuthValidator;

public class Validator extends SimpleOAuthValidator {

	class Nonce {
		long timestamp;
		String nonce;

		public Nonce(long timestamp, String nonce) {
			this.timestamp = timestamp;
			this.nonce = nonce;
		}
	}

	/**
	 * Orders by timestamp only. Equal timestamps compare as 0, so the queue order among them is
	 * unspecified.
	 */
	class NonceComparator implements Comparator<Nonce> {

		public int compare(Nonce o1, Nonce o2) {
			if (o1.timestamp < o2.timestamp) {
				return -1;
			} else if (o1.timestamp > o2.timestamp) {
				return 1;
			} else {
				return 0;
			}
		}

	}

	/**
	 * The set and the queue hold the same nonces. All access to them and to latestTimestamp is
	 * guarded by locking on the set.
	 */
	class UsedNonces {
		private PriorityQueue<Nonce> usedQueue;
		private Set<String> used;
		private long latestTimestamp;

		public UsedNonces() {
			this.usedQueue = new PriorityQueue<Validator.Nonce>(10, new NonceComparator());
			this.used = new HashSet<String>();
			this.latestTimestamp = 0;
		}

		public void addUsedNonce(long timestamp, String nonce) throws OAuthProblemException {
			synchronized (used) {
				// With the default window of 5 and a latest timestamp of 100, 94 is refused (gap
				// 6) and 95 is accepted (gap 5). A refused message records nothing.
				if (latestTimestamp - timestamp > nonceCachePeriodInSec) {
					throw new OAuthProblemException(OAuth.Problems.TIMESTAMP_REFUSED);
				}
				
				// A repeated nonce is rejected at any timestamp while it is still cached, and it
				// is not queued a second time.
				if(!used.add(nonce)) {
					throw new OAuthProblemException("invalid_used_nonce"); //$NON-NLS-1$
				}
				
				usedQueue.add(new Nonce(timestamp, nonce));

				// Expiry runs only when a message advances the latest timestamp. Out-of-order but
				// accepted messages never trigger cleanup.
				if (timestamp > latestTimestamp) {
					// update latest and clean nonces that are not needed
					// anymore
					latestTimestamp = timestamp;
					// For example, if latest becomes 100, oldest is 95. Queued nonces stamped
					// below 95 are polled and removed from the set, and the first one at 95 or
					// later ends the loop.
					long oldestTimestamp = latestTimestamp - nonceCachePeriodInSec;
					Nonce oldNonce;
					while ((oldNonce = usedQueue.poll()) != null) {
						if (oldNonce.timestamp < oldestTimestamp) {
							used.remove(oldNonce.nonce);
						} else {
							break;
						}
					}
					// add back the first untouched nonce
					usedQueue.add(oldNonce);
				}
			}
		}
	}

	/**
	 * Holds one UsedNonces per consumer key, created lazily on that consumer's first message.
	 */
	private ConcurrentMap<String, UsedNonces> consumerToNonces = new ConcurrentHashMap<String, UsedNonces>();
	
	/**
	 * Compared directly with differences of oauth_timestamp values, which OAuth defines in
	 * seconds.
	 */
	private long nonceCachePeriodInSec = 5;

	@Override
	public void validateMessage(OAuthMessage message, OAuthAccessor accessor) throws OAuthException, IOException,
			URISyntaxException {
		// The inherited validation runs first, so a message it rejects never reaches the key check
		// or gets its nonce recorded. Recording comes last, after the key check passes.
		super.validateMessage(message, accessor);
		validateConsumerKey(message, accessor);
		recordUsedNonce(message);
	}

	private void validateConsumerKey(OAuthMessage message, OAuthAccessor accessor) throws IOException,
			OAuthProblemException {
		String consumerKey = message.getConsumerKey();
		if (!consumerKey.equals(accessor.consumer.consumerKey)) {
			throw new OAuthProblemException("invalid_consumer_key"); //$NON-NLS-1$
		}
	}

	private void recordUsedNonce(OAuthMessage message) throws IOException, OAuthProblemException {
		// A missing or non-numeric timestamp makes parseLong throw the unchecked
		// NumberFormatException.
		long timestamp = Long.parseLong(message.getParameter(OAuth.OAUTH_TIMESTAMP));
		String nonce = message.getParameter(OAuth.OAUTH_NONCE);
		String consumerKey = message.getConsumerKey();

		UsedNonces usedNonces = consumerToNonces.get(consumerKey);
		if (usedNonces == null) {
			UsedNonces newUsedNonces = new UsedNonces();
			// If two threads race to create an entry, putIfAbsent returns the winner's instance to
			// the loser, so both record into the same set.
			usedNonces = consumerToNonces.putIfAbsent(consumerKey, newUsedNonces);
			if (usedNonces == null) {
				usedNonces = newUsedNonces;
			}
		}

		usedNonces.addUsedNonce(timestamp, nonce);
	}

}
