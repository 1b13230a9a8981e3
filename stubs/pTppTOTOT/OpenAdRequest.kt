// Stand-in for the ads SDK's open-ad request (plain: carries nothing).
package pTppTOTOT

class ppppTppppppO_2 : pTppTOTO.pppTpppppOT_2() {
    class ppppTppppppO_3 {
        fun pppTpppppOp(): pTppTOTOT.ppppTppppppO_2 = pTppTOTOT.ppppTppppppO_2()
    }
}
