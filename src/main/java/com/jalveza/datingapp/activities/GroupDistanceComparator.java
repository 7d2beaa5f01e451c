package com.jalveza.datingapp.activities;

import com.calnonex.api.model.Profile;

import java.util.Comparator;

@SuppressWarnings({"JavaDoc", "NullableProblems"})

final class GroupDistanceComparator implements Comparator {
	final Activity_Principal.GroupSearchTask task;

	GroupDistanceComparator(Activity_Principal.GroupSearchTask task) {
		this.task = task;
	}
	@Override
	public final int compare(final Object inbox1, final Object inbox2) {
		final Profile s1 = (Profile) inbox1;
		final Profile s2 = (Profile) inbox2;
		return s1.distancia.compareTo(s2.distancia);
	}
}
