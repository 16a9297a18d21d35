package com.landicorp.pinpad.pinentry.common;

parcelable SeniorPinEntryCfg;
