package com.belvonex.controlcenter.views.constraint;

class Placeholder2 {
}
