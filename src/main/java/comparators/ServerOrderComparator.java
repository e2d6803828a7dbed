/*
 * Sorts pending documents by aIndexServerOrder in descending order, because rhs is compared
 * against lhs; values 1, 3, 2 sort as 3, 2, 1.
 */
package comparators;

import java.util.Comparator;

import validatedid.android.DTOs.PendingDocSignaturesDTO;

public class ServerOrderComparator  implements Comparator<PendingDocSignaturesDTO>
{
	@Override
	public int compare(PendingDocSignaturesDTO lhs,
			PendingDocSignaturesDTO rhs)
	{
		return rhs.aIndexServerOrder.compareTo(lhs.aIndexServerOrder);
	}

}
