// Stand-in for the measurement library's named callable holder (plain: keeps the name and callable).
package com.google.android.gms.internal.measurement

import java.util.concurrent.Callable

class pTpTTTpO_2(val name: String, val callable: Callable<*>)
