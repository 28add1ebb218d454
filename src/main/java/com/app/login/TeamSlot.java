/*
 * Plain data for one slot, filled field by field in TeamEditScreen.showDialog.
 */
package com.app.login;

class TeamSlot
{
    String name;
    byte nameIndex;
    byte kindIndex;
    byte itemIndex;
    short count;

    
    TeamSlot( final TeamEditScreen teamEditScreen) {
    }
}
