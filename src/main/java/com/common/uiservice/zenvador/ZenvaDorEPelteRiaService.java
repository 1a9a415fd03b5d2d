/*
 * Empty UI service whose behaviour comes entirely from AbstractUIService.
 */
package com.common.uiservice.zenvador;

import com.android.base.view.AbstractUIService;
import com.android.base.view.UIService;

public class ZenvaDorEPelteRiaService extends AbstractUIService implements UIService{

}
