/*
 * Takes all its behaviour from MyApplication and adds no members.
 */
package com.mibevo.fightweek;

import com.bridania.master.MyApplication;

public class ThisApplication extends MyApplication {
}
