// Stand-in for a bundleOf helper (hands on to androidx.core.os.bundleOf).
package ppTpppTTOp

import android.os.Bundle
import androidx.core.os.bundleOf

object pppTpppppO_2 {
    fun ppppTppppppO(vararg pairs: Pair<String, Any?>): Bundle = bundleOf(*pairs)
}
