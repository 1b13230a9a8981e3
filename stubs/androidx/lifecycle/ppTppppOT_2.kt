// Stand-in for a MutableLiveData subclass (hands on to androidx.lifecycle.MutableLiveData).
package androidx.lifecycle

open class ppTppppOT_2<T>(value: T) : MutableLiveData<T>(value) {
    fun ppTppppTOO(v: T) = postValue(v)
}
