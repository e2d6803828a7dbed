/*
 * Sorts pending documents by title in ascending order, ignoring case, so "apple" comes before
 * "Banana".
 */
package comparators;

import java.util.Comparator;

import validatedid.android.DTOs.PendingDocSignaturesDTO;

public class TitleComparator implements Comparator<PendingDocSignaturesDTO>
{
	@Override
	public int compare(PendingDocSignaturesDTO lhs,
			PendingDocSignaturesDTO rhs)
	{
		int compare = lhs.aDocTittle.compareToIgnoreCase(rhs.aDocTittle);
		return compare;
	}
}
