// Stand-in for a pair helper (hands on to kotlin.Pair).
package pTpTpOTp

object pppTppppTTO_2 {
    fun <A, B> ppppTppppppO(a: A, b: B): Pair<A, B> = a to b
}
