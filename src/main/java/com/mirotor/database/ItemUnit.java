/*
 * An item unit that passes its UUID, name and position id straight to ManagedObject; the
 * constructor is package-private, so only code in com.mirotor.database can create one.
 */
package com.mirotor.database;

public class ItemUnit extends ManagedObject {

	/*****************************************************************************
	 * BEGIN LIFECYCLE METHODS                                                   *
	 *****************************************************************************/
	
	ItemUnit(String pItemUuid, String pItemName, int pPosID) {
		super(pItemUuid, pItemName, pPosID);
	}
	
	/*****************************************************************************
	 * END LIFECYCLE METHODS                                                     *
	 *****************************************************************************/
}
