package com.landicorp.pinpad.pinentry.common;

parcelable SeniorPinVerifyCfg;
