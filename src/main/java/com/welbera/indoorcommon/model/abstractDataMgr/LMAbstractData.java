/*
 * Empty abstract base that marks data types as cloneable and serializable.
 */
package com.welbera.indoorcommon.model.abstractDataMgr;

import java.io.Serializable;

public abstract class LMAbstractData implements Cloneable, Serializable {

}
