package com.landicorp.pinpad.pinentry.common;

parcelable PinVerifyResult;
