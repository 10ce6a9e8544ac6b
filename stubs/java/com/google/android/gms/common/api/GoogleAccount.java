package com.google.android.gms.common.api;

import com.google.android.gms.games.Player;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google account on the device and the Google services behind it: the run (or a
 * test) gives the signed-in player, the people they see and the players connected to the game;
 * leaderboard scores and unlocked achievements sent by the game are kept here for the run to read.
 */
public final class GoogleAccount {
	private static String sAccountName = null;
	private static Person sPerson = null;
	private static final List<Person> sVisiblePeople = new ArrayList<Person>();
	private static final List<Player> sConnectedPlayers = new ArrayList<Player>();
	private static final Map<String, Long> sBestScores = new LinkedHashMap<String, Long>();
	private static final Set<String> sUnlocked = new LinkedHashSet<String>();

	private GoogleAccount() {
	}

	/** The account signed in on the device; null accountName means none (sign-in fails). */
	public static synchronized void setSignedInPlayer(String accountName, Person person) {
		sAccountName = accountName;
		sPerson = person;
	}

	public static synchronized void setVisiblePeople(List<Person> people) {
		sVisiblePeople.clear();
		sVisiblePeople.addAll(people);
	}

	public static synchronized void setConnectedPlayers(List<Player> players) {
		sConnectedPlayers.clear();
		sConnectedPlayers.addAll(players);
	}

	/** Forgets the account, people, players, scores and achievements. */
	public static synchronized void reset() {
		sAccountName = null;
		sPerson = null;
		sVisiblePeople.clear();
		sConnectedPlayers.clear();
		sBestScores.clear();
		sUnlocked.clear();
	}

	public static synchronized String getAccountName() {
		return sAccountName;
	}

	public static synchronized Person getPerson() {
		return sPerson;
	}

	public static synchronized List<Person> getVisiblePeople() {
		return new ArrayList<Person>(sVisiblePeople);
	}

	public static synchronized List<Player> getConnectedPlayers() {
		return new ArrayList<Player>(sConnectedPlayers);
	}

	/** Keeps the best score a leaderboard has received, as the leaderboard service does. */
	public static synchronized void submitScore(String leaderboardId, long score) {
		Long best = sBestScores.get(leaderboardId);
		if (best == null || score > best) {
			sBestScores.put(leaderboardId, score);
		}
	}

	public static synchronized Map<String, Long> getBestScores() {
		return new LinkedHashMap<String, Long>(sBestScores);
	}

	public static synchronized void unlock(String achievementId) {
		sUnlocked.add(achievementId);
	}

	public static synchronized Set<String> getUnlockedAchievements() {
		return new LinkedHashSet<String>(sUnlocked);
	}
}
