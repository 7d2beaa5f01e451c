/*
 * Sorts Profile objects by ascending distancia using its own compareTo. Both arguments are cast to
 * Profile, so a non-Profile element throws ClassCastException, and a null distancia on o1 throws
 * NullPointerException.
 */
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
	public final int compare(final Object o1, final Object o2) {
		final Profile first = (Profile) o1;
		final Profile second = (Profile) o2;
		return first.distancia.compareTo(second.distancia);
	}
}
