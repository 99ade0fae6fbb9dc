/*
 * Reduces a list of matches to non-overlapping ones per line. Duplicates with the same line, start
 * and end are dropped, and the rest are sorted by start and grouped by line. Then, for each line,
 * the shorter of every overlapping neighbour pair is removed until a pass finds none. finalList,
 * removeList and rerun are reset at each call.
 */
package org.torrovo.mgmt.apps.controllers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.torrovo.mgmt.apps.pojos.MatchedResult;

public class OverlappingStringsPicker {

	private List<MatchedResult> finalList = new ArrayList<>();
	private List<MatchedResult> removeList = new ArrayList<>();
	private boolean rerun = true;

	public List<MatchedResult> overlappingStringsHandler(List<MatchedResult> allStringsList) {
		finalList.clear();
		removeList.clear();
		rerun = true;
		Map<String, List<MatchedResult>> mapOfMatchesPerLine = allStringsList.stream()
				.filter(distinctByKeys(MatchedResult::getLine, MatchedResult::getStartPosition, MatchedResult::getEndPosition))
				.sorted(Comparator.comparingInt(MatchedResult::getStartPosition))
				.collect(Collectors.groupingBy(MatchedResult::getLine));
		searchForOverlapsInMap(mapOfMatchesPerLine);
		return finalList;
	}

	private void searchForOverlapsInMap(Map<String, List<MatchedResult>> mapOfLines) {
		for(String line : mapOfLines.keySet()) {
			List<MatchedResult> listOfMatchesInLine = mapOfLines.get(line);
			rerun = true;
			while(listOfMatchesInLine.size() > 1 && rerun){
				// Scans this line only; repeats until a pass finds no overlap, since removing one
				// match can expose another.
				browseLineForOverlaps(listOfMatchesInLine);
				listOfMatchesInLine.removeAll(removeList);
			}
			finalList.addAll(listOfMatchesInLine);
		}
	}

	public void browseLineForOverlaps(List<MatchedResult> matchesPerLine) {
		rerun = false;
		for (int i = 0; i <= matchesPerLine.size() - 2; i++)
			if (matchesPerLine.get(i).getEndPosition() > matchesPerLine.get(i + 1).getStartPosition()) {
				removeList.add(matchesPerLine.get(i).getResult().length() <= matchesPerLine.get(i + 1)
						.getResult().length() ? matchesPerLine.get(i) : matchesPerLine.get(i + 1));
				rerun = true;
			}
	}

	private static<T> Predicate<T> distinctByKeys (Function<? super T, ?>... keyExtractors){
		Map<List<?>, Boolean> seen = new ConcurrentHashMap<>();
		return t -> {
			final List<?> keys = Arrays.stream(keyExtractors)
					.map(ke -> ke.apply(t))
					.collect(Collectors.toList());
			// putIfAbsent returns null only the first time a key list is seen. Since this filter
			// runs before sorting, the first match in input order survives.
			return seen.putIfAbsent(keys, Boolean.TRUE) == null;
		};
	}
}
