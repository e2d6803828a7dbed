/*
 * Orders signer documents by DocGUI using case-sensitive natural string order, so "B" sorts before
 * "a".
 */
package comparators;

import java.util.Comparator;

import validatedid.android.DTOs.SignerDocumentDTO;

public class DocGuiComparator implements Comparator<SignerDocumentDTO>
{
	@Override
	public int compare(SignerDocumentDTO lhs,
			SignerDocumentDTO rhs)
	{
		return lhs.DocGUI.compareTo(rhs.DocGUI);
	}

}
